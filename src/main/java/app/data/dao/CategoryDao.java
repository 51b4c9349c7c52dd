/*
 * Looks up one category by id; Room returns null when no row matches.
 */
package app.data.dao;

import androidx.room.Dao;
import androidx.room.Query;

import app.data.model.Category;

@Dao
public interface CategoryDao {
	@Query("SELECT * FROM category WHERE id = :id")
	Category getCategory(int id);
}
