package app.data.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "entries")
public class Entry {
	// The item's guid, else its link
	@PrimaryKey @NonNull public String id = "";
	@ColumnInfo(name = "feed_id") public int feedId;
	public String title;
	public String link;
	// The item's pubDate in milliseconds, 0 when it has none
	public long date;
	@ColumnInfo(name = "is_unread") public boolean unread = true;
	@ColumnInfo(name = "is_bookmarked") public boolean bookmarked;
}
