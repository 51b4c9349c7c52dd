/*
 * A category row; its id is the order in which its title first appears in the seeded feed list.
 */
package app.data.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "category")
public class Category {
	@PrimaryKey public int id;
	public String title;
}
