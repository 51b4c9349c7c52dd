package com.mopub.nativeads;

// Stand-in for the MoPub ad SDK, an outside service: it places no ad.
public class MediaViewBinder {
	public static class Builder extends ViewBinder.Builder {
		public Builder(int layoutId) {
			super(layoutId);
		}
	}
}
