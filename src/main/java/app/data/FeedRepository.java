/*
 * Opens the app's Room database and, when the database file is first created, seeds the category
 * and feed tables from a raw text resource; afterwards it passes read-state queries and bulk
 * updates through to the entry DAO. Seeding runs inside Room's onCreate callback, before any DAO
 * exists, so it writes with raw SQL on the SupportSQLiteDatabase it is handed.
 */
package app.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.utundu.wa.mahaba.chumbani.kby.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FeedRepository {
	public final AppDatabase database;

	public FeedRepository(final Context context) {
		database = Room.databaseBuilder(context, AppDatabase.class, "feed_reader.db")
			.addCallback(new RoomDatabase.Callback() {
				@Override public void onCreate(@NonNull SupportSQLiteDatabase db) {
					// Runs once per database file, not on every open, so edits to the resource
					// reach only a fresh install.
					storeFeeds(context, db);
				}
			})
			.build();
	}

	// Stores the categories and feeds of res/raw/feeds.txt, one "category title,feed url" a line.
	// Categories are numbered from 1 in the order they first appear, feeds in line order.
	private static void storeFeeds(Context context, SupportSQLiteDatabase db) {
		final List<String> categories = new ArrayList<>();
		try(BufferedReader reader = new BufferedReader(
			new InputStreamReader(context.getResources().openRawResource(R.raw.feeds)))) {
			String line;
			// feedId advances once per line, so a feed's id is its line number counted from 1.
			for(int feedId = 1; (line = reader.readLine()) != null; feedId++) {
				// The limit of 2 splits only at the first comma, so commas later in the url stay
				// in fields[1].
				final String[] fields = line.split(",", 2);
				if(!categories.contains(fields[0])) {
					categories.add(fields[0]);
					// The id is the list size after adding, so lines of News, Tech, News give News
					// id 1 and Tech id 2, and the three feeds get category ids 1, 2 and 1 through
					// the indexOf below.
					db.execSQL("INSERT INTO category (id, title) VALUES (?, ?)",
						new Object[]{categories.size(), fields[0]});
				}
				db.execSQL("INSERT INTO feed (id, category_id, url) VALUES (?, ?, ?)",
					new Object[]{feedId, categories.indexOf(fields[0]) + 1, fields[1]});
			}
		} catch(IOException e) {
			// An unreadable resource aborts database creation with an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	// The ids of the entries that are read
	public List<String> getEntryIds() {
		return database.entryDao().getReadEntryIds();
	}

	/**
	 * unread is bound to is_unread, so pass 1 to mark the ids unread and 0 to mark them read; ids
	 * with no stored row match nothing.
	 */
	public void updateEntries(int unread, List<String> ids) {
		database.entryDao().updateUnread(unread, ids);
	}
}
