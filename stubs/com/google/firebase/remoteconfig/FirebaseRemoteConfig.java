package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

// Stand-in for Firebase Remote Config, an outside service that can't be had here: nothing is
// fetched, so every value is its default ("" and false) unless setDefaults has given one.
public class FirebaseRemoteConfig {
	private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

	private final Map<String, Object> defaults = new HashMap<>();

	public static FirebaseRemoteConfig getInstance() {
		return INSTANCE;
	}

	public void setDefaults(Map<String, Object> values) {
		defaults.clear();
		defaults.putAll(values);
	}

	public String getString(String key) {
		final Object value = defaults.get(key);
		return value == null ? "" : value.toString();
	}

	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(getString(key));
	}
}
