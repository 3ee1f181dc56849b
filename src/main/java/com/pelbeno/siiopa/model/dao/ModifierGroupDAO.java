/*
 * Saves modifier groups through the base class createOrUpdate and hands out one lazily created
 * shared instance, with ModifierGroup as the reference entity.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.ModifierGroup;

import java.sql.SQLException;

public class ModifierGroupDAO extends _RootDao {

	public static ModifierGroupDAO instance;

	public ModifierGroupDAO() {
	}

	public static ModifierGroupDAO getInstance() {
		if (instance == null) {
			instance = new ModifierGroupDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return ModifierGroup.class;
	}

	public void saveOrUpdateModifierGroup(ModifierGroup modifierGroup) throws SQLException {
		createOrUpdate(ModifierGroup.class, modifierGroup);
	}

	public ModifierGroup get(String modifierGroupId) {
		return null;
	}
}
