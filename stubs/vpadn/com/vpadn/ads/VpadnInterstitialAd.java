// Stand-in for the Vpadn ad SDK (com.vpadn.ads): an interstitial ad that contacts no ad service.
// loadAd hands the ad straight to the listener as received; show() and destroy() do nothing.
package com.vpadn.ads;

import android.app.Activity;

public class VpadnInterstitialAd implements VpadnAd {
	private VpadnAdListener listener;

	/**
	 * The activity, banner id and region are ignored here; the SDK uses them to request an ad.
	 */
	public VpadnInterstitialAd(Activity activity, String bannerId, String region) {
	}

	public void setAdListener(VpadnAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(VpadnAdRequest request) {
		if (listener != null) {
			listener.onVpadnReceiveAd(this);
		}
	}

	public void show() {
	}

	public void destroy() {
	}
}
