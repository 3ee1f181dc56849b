/*
 * Queries MenuGroup rows not marked deleted, filtered by one category or by a set of categories,
 * and also looks up a group by id and saves one. get and getMenuGroup run the same lookup.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.model.MenuCategory;
import com.pelbeno.siiopa.model.MenuGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MenuGroupDAO extends _RootDao {

	public static MenuGroupDAO instance;

	public static MenuGroupDAO getInstance() {
		if (instance == null) {
			instance = new MenuGroupDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return MenuGroup.class;
	}

	public MenuGroup get(String id) {
		return getMenuGroup(id);
	}

	public List<MenuGroup> findMenuGroups(MenuCategory menuCategory) {
		return findMenuGroups(menuCategory, null);
	}

	/**
	 * A non-null menuCategory takes precedence and menuCategories is then ignored. Otherwise the
	 * category ids are collected, and with none the query returns every non-deleted group in all
	 * categories. For example, two categories give category id IN (both ids) AND deleted = false.
	 */
	public List<MenuGroup> findMenuGroups(MenuCategory menuCategory, List<MenuCategory> menuCategories) {
		try {
			Dao<MenuGroup, String> genericDao = getDao(MenuGroup.class);

			QueryBuilder<MenuGroup, String> queryBuilder = genericDao.queryBuilder();

			Where<MenuGroup, String> where = queryBuilder.where();

			List<MenuGroup> menuGroups = null;

			if (menuCategory != null) {
				where.eq(MenuGroup.PROP_MENU_CATEGORY_ID, menuCategory.getId());
				where.and().eq("deleted", new Boolean(false));
			} else {
				List<String> ids = new ArrayList<String>();
				if (menuCategories != null && menuCategories.size() > 0) {
					for (MenuCategory category : menuCategories) {
						ids.add(category.getId());
					}
				}
				if (ids.size() > 0) {
					where.in(MenuGroup.PROP_MENU_CATEGORY_ID, ids);
					where.and();
				}
				where.eq("deleted", false);
			}

			menuGroups = genericDao.query(queryBuilder.prepare());

			return menuGroups;

		} catch (SQLException e) {
			error(e);
		}
		// Null is returned only when the query throws; no match gives an empty list.
		return null;
	}

	public MenuGroup getMenuGroup(String id) {
		try {
			List<MenuGroup> groups = getHelper().getDao(MenuGroup.class).queryForEq(MenuGroup.PROP_ID, id);
			if (groups != null && groups.size() > 0) {
				return groups.get(0);
			}
			return null;
		} catch (SQLException e) {
			error(e);
			return null;
		}
	}

	public void saveOrUpdateMenuGroup(MenuGroup menuGroup) throws SQLException {
		createOrUpdate(MenuGroup.class, menuGroup);
	}

}
