// Stand-in for the Vpadn ad SDK (com.vpadn.ads): what an ad reports to the app.
package com.vpadn.ads;

public interface VpadnAdListener {
	void onVpadnReceiveAd(VpadnAd ad);

	void onVpadnFailedToReceiveAd(VpadnAd ad, VpadnAdRequest.VpadnErrorCode errorCode);

	void onVpadnPresentScreen(VpadnAd ad);

	void onVpadnDismissScreen(VpadnAd ad);

	void onVpadnLeaveApplication(VpadnAd ad);
}
