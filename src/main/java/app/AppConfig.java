package app;

public final class AppConfig {
	public static String getDefaultTitle() {
		return "Entries";
	}

	// No ad unit of its own: the ad SDK is a stand-in that places no ad.
	public static String getNativeAdUnitId() {
		return "";
	}
}
