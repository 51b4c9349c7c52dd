package common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.data.model.Entry;

import feed.reader.app.MyApplication;

public final class AppUtils {
	// Saves the entry's read and bookmark flags off the main thread.
	public static void updateEntry(Context context, int position, final Entry entry, int sourceId, boolean isCategory) {
		final MyApplication application = (MyApplication) context.getApplicationContext();
		new Thread(() -> application.getRepository().database.entryDao().update(entry)).start();
	}

	// The keyboard goes once a query is submitted.
	public static void onSearch(Activity activity, String query) {
		final View view = activity.getCurrentFocus();
		if(view != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
