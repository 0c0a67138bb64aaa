// Stand-in for the Vpadn ad SDK (com.vpadn.ads): a request for an ad; this stand-in asks no server.
package com.vpadn.ads;

public class VpadnAdRequest {
	public enum VpadnErrorCode {
	}
}
