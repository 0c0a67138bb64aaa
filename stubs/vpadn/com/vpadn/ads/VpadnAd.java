// Stand-in for the Vpadn ad SDK (com.vpadn.ads): the type of an ad handed to a VpadnAdListener.
package com.vpadn.ads;

public interface VpadnAd {
}
