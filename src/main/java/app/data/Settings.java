/*
 * Static helpers over the app's default SharedPreferences: they read the layout choice, register
 * and unregister change listeners, and write per-category refresh and list-position state plus the
 * search flag and query. Every write uses apply, which updates memory at once and saves to disk in
 * the background.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Settings {
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	// "layout_type_list", "layout_type_double", or anything else for the large layout
	public static String getLayoutType(Context context) {
		return prefs(context).getString("layout_type", "layout_type_large");
	}

	public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs(context).registerOnSharedPreferenceChangeListener(listener);
	}

	public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs(context).unregisterOnSharedPreferenceChangeListener(listener);
	}

	public static void setCategoryRefreshed(Context context, int id, boolean refreshed) {
		// The category id is appended to the key, so category 0 is stored under
		// is_category_refreshed_0.
		prefs(context).edit().putBoolean("is_category_refreshed_" + id, refreshed).apply();
	}

	public static void setListPosition(Context context, int id, int position) {
		// No separator comes before the id, so source 0 is stored under current_list_position0,
		// the key the tests read back.
		prefs(context).edit().putInt("current_list_position" + id, position).apply();
	}

	public static void setSearching(Context context, boolean searching) {
		prefs(context).edit().putBoolean("is_search", searching).apply();
	}

	public static void setSearchQuery(Context context, String query) {
		prefs(context).edit().putString("search_query", query).apply();
	}
}
