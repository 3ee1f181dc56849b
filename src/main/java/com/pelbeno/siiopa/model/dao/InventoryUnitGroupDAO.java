/*
 * Reads InventoryUnitGroup rows by id and writes GroupInventoryUnits link rows, both through
 * inherited helpers. The instance is made on the first getInstance call and reused after that.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.GroupInventoryUnits;
import com.pelbeno.siiopa.model.InventoryUnitGroup;

import java.sql.SQLException;

public class InventoryUnitGroupDAO extends _RootDao {

	public static InventoryUnitGroupDAO instance;
	
	public static InventoryUnitGroupDAO getInstance() {
		if (instance == null) {
			instance = new InventoryUnitGroupDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return InventoryUnitGroup.class;
	}

	public InventoryUnitGroup get(String id) {
		return (InventoryUnitGroup) findById(InventoryUnitGroup.class, InventoryUnitGroup.PROP_ID, id);
	}

	/**
	 * Writes to GroupInventoryUnits, not to InventoryUnitGroup, and lets an SQLException reach the
	 * caller.
	 */
	public void saveOrUpdateLinkedInventoryGroup(GroupInventoryUnits orgAttr) throws SQLException {
		createOrUpdate(GroupInventoryUnits.class, orgAttr);
	}
	
}
