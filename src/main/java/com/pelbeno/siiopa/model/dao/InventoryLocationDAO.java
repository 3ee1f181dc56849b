/*
 * Lists all InventoryLocation rows from the database. The default in and out locations are instead
 * picked from the list that OroApplication holds, with no query of their own.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.InventoryLocation;

import java.util.List;

public class InventoryLocationDAO extends _RootDao {
	public static InventoryLocationDAO instance;

	public static InventoryLocationDAO getInstance() {
		if (instance == null) {
			instance = new InventoryLocationDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return InventoryLocation.class;
	}

	public List<InventoryLocation> findAllInventoryLocations() {
		return findAll(InventoryLocation.class);
	}
	
	/**
	 * Returns the first location flagged as default-in, in list order. It returns null when the
	 * list is null, is empty or has no such flag; getDefaultOutLocation works the same way with
	 * the default-out flag.
	 */
	public InventoryLocation getDefaultInLocation() {
		List<InventoryLocation> locations = OroApplication.getInstance().getInventoryLocations();
		if (locations != null && locations.size() > 0) {
			for (InventoryLocation inventoryLocation : locations) {
				if (inventoryLocation.isDefaultInLocation()) {
					return inventoryLocation;
				}
			}
		}
		return null;
	}
	
	public InventoryLocation getDefaultOutLocation() {
		List<InventoryLocation> locations = OroApplication.getInstance().getInventoryLocations();
		if (locations != null && locations.size() > 0) {
			for (InventoryLocation inventoryLocation : locations) {
				if (inventoryLocation.isDefaultOutLocation()) {
					return inventoryLocation;
				}
			}
		}
		return null;
	}
}
