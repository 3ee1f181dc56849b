/*
 * Reads and saves MenuCategory rows: all enabled categories through the inherited findEnabled, one
 * category by id, and an upsert whose SQLException reaches the caller. The id lookup returns the
 * first match, or null when none matches or the query fails.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.MenuCategory;

import java.sql.SQLException;
import java.util.List;

public class MenuCategoryDAO extends _RootDao {

	public static MenuCategoryDAO instance;

	public static MenuCategoryDAO getInstance() {
		if (instance == null) {
			instance = new MenuCategoryDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return MenuCategory.class;
	}

	public List<MenuCategory> findAllCategories() {
		return (List<MenuCategory>) findEnabled(MenuCategory.class);
	}

	public MenuCategory getMenuCategory(String id) {
		try {
			List<MenuCategory> categories = getHelper().getDao(MenuCategory.class).queryForEq(MenuCategory.PROP_ID, id);
			if (categories != null && categories.size() > 0) {
				return categories.get(0);
			}
			return null;
		} catch (SQLException e) {
			error(e);
			return null;
		}
	}

	public void saveOrUpdateCategory(MenuCategory category) throws SQLException {
		createOrUpdate(MenuCategory.class, category);
	}
}
