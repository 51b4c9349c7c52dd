/*
 * Callbacks for taps on an entry row, its read checkbox and its bookmark, each handed the entry
 * tapped.
 */
package app.ui.listener;

import android.view.View;

import app.data.model.Entry;

public interface EntryListListener {
	void onEntryClick(View view, Entry entry);

	void onEntryCheckboxClick(View view, Entry entry);

	void onEntryBookmarkClick(View view, Entry entry);
}
