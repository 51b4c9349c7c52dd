/*
 * A feed row: id is its line number in the seeded list, category_id points at category.id, and url
 * is what a refresh fetches.
 */
package app.data.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "feed")
public class Feed {
	@PrimaryKey public int id;
	@ColumnInfo(name = "category_id") public int categoryId;
	public String url;
}
