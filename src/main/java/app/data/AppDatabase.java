/*
 * Room database over the entries, feed and category tables at schema version 1, with no exported
 * schema; Room generates both DAO getters.
 */
package app.data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.data.dao.CategoryDao;
import app.data.dao.EntryDao;
import app.data.model.Category;
import app.data.model.Entry;
import app.data.model.Feed;

@Database(entities = {Entry.class, Feed.class, Category.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
	public abstract EntryDao entryDao();

	public abstract CategoryDao categoryDao();
}
