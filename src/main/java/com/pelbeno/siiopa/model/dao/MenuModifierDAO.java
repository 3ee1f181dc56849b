/*
 * Looks up and saves menu modifiers through the base class ORMLite helper, with one lazily created
 * shared instance.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.MenuModifier;

import java.sql.SQLException;
import java.util.List;

public class MenuModifierDAO extends _RootDao {
	public static MenuModifierDAO instance;

	public MenuModifierDAO() {
	}

	public static MenuModifierDAO getInstance() {
		if (instance == null) {
			instance = new MenuModifierDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return MenuModifier.class;
	}

	/**
	 * Returns the first modifier with the given id, or null when none matches or the query throws.
	 */
	public MenuModifier getMenuModifier(String id) {
		try {
			List<MenuModifier> list = getHelper().getDao(MenuModifier.class).queryForEq(MenuModifier.PROP_ID, id);
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	public void saveOrUpdateMenuModifier(MenuModifier menuModifier) throws SQLException {
		createOrUpdate(MenuModifier.class, menuModifier);
	}
}
