package com.mopub.nativeads;

// Stand-in for the MoPub ad SDK, an outside service: it places no ad.
public class ViewBinder {
	// Takes the ids of an ad layout's views; with no ad to show, it keeps none.
	public static class Builder {
		public Builder(int layoutId) {
		}

		public Builder titleId(int id) {
			return this;
		}

		public Builder textId(int id) {
			return this;
		}

		public Builder mainImageId(int id) {
			return this;
		}

		public Builder mediaLayoutId(int id) {
			return this;
		}

		public Builder mediaViewId(int id) {
			return this;
		}

		public Builder iconImageId(int id) {
			return this;
		}

		public Builder adIconViewId(int id) {
			return this;
		}

		public Builder adChoicesRelativeLayoutId(int id) {
			return this;
		}

		public Builder advertiserNameId(int id) {
			return this;
		}

		public Builder callToActionId(int id) {
			return this;
		}

		public Builder privacyInformationIconImageId(int id) {
			return this;
		}

		public ViewBinder build() {
			return new ViewBinder();
		}
	}
}
