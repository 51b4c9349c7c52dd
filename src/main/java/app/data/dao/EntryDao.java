/*
 * Room DAO for entries, plus the feed lookup the refresh needs: it counts unread entries, builds a
 * paged, newest-first query filtered by category, bookmarks and title, inserts fetched entries and
 * rewrites read state in bulk. getEntries and getFeeds take a negative categoryId as every
 * category.
 */
package app.data.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import app.data.AppDatabase;
import app.data.model.Entry;
import app.data.model.Feed;

import java.util.List;

@Dao
public abstract class EntryDao {
	public final AppDatabase db;

	/**
	 * Room passes the database to an abstract DAO's constructor; the field exposes it to callers.
	 */
	public EntryDao(AppDatabase db) {
		this.db = db;
	}

	@Query("SELECT COUNT(*) FROM entries WHERE is_unread = 1")
	public abstract int countUnread();

	/**
	 * Entries store only feed_id, so the category is reached through the feed table.
	 */
	@Query("SELECT COUNT(*) FROM entries WHERE is_unread = 1" +
		" AND feed_id IN (SELECT id FROM feed WHERE category_id = :categoryId)")
	public abstract int countUnreadInCategory(int categoryId);

	// A categoryId of -1 takes every category; an empty query matches every title.
	@Query("SELECT * FROM entries WHERE (:categoryId < 0 OR feed_id IN (SELECT id FROM feed WHERE category_id = :categoryId))" +
		" AND (NOT :bookmarks OR is_bookmarked) AND instr(lower(title), lower(:query)) > 0 ORDER BY date DESC")
	public abstract DataSource.Factory<Integer, Entry> getEntries(int categoryId, boolean bookmarks, String query);

	/**
	 * With -1 this returns every feed, which the refresh then fetches one after another.
	 */
	@Query("SELECT * FROM feed WHERE :categoryId < 0 OR category_id = :categoryId")
	public abstract List<Feed> getFeeds(int categoryId);

	// Entries already stored keep their read and bookmark flags.
	@Insert(onConflict = OnConflictStrategy.IGNORE)
	public abstract void insert(List<Entry> entries);

	/**
	 * Matches the row by primary key and rewrites every column from the object, so the caller's
	 * copy must carry the current title and flags.
	 */
	@Update
	public abstract void update(Entry entry);

	@Query("SELECT id FROM entries WHERE is_unread = 0")
	public abstract List<String> getReadEntryIds();

	/**
	 * Room expands :ids into one bind parameter per list element.
	 */
	@Query("UPDATE entries SET is_unread = :unread WHERE id IN (:ids)")
	public abstract void updateUnread(int unread, List<String> ids);
}
