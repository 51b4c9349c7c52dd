package com.mopub.nativeads;

// Stand-in for the MoPub ad SDK, an outside service: it places no ad.
public class FacebookAdRenderer {
	public FacebookAdRenderer(ViewBinder viewBinder) {
	}

	public static class FacebookViewBinder {
		public static class Builder extends ViewBinder.Builder {
			public Builder(int layoutId) {
				super(layoutId);
			}
		}
	}
}
