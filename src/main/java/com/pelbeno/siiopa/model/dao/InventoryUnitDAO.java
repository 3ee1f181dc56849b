/*
 * Fetches a single InventoryUnit by id through the inherited findById and casts the result. One
 * shared instance is created on first use.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.InventoryUnit;

public class InventoryUnitDAO extends _RootDao {
	public static InventoryUnitDAO instance;

	public static InventoryUnitDAO getInstance() {
		if (instance == null) {
			instance = new InventoryUnitDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return InventoryUnit.class;
	}

	public InventoryUnit getInventoryUnitById(String id) {
		return (InventoryUnit) super.findById(InventoryUnit.class, InventoryUnit.PROP_ID, id);
	}
}
