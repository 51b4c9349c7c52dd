package com.mopub.nativeads;

// Stand-in for the MoPub ad SDK, an outside service: it places no ad.
public class MoPubVideoNativeAdRenderer {
	public MoPubVideoNativeAdRenderer(ViewBinder viewBinder) {
	}
}
