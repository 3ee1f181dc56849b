/*
 * Lazily created singleton that saves tax groups and their link rows: GroupTaxes rows tie taxes to
 * a group, and GroupInventoryUnits rows tie inventory units to one. Each is saved through
 * createOrUpdate, with SQLException passed to the caller.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.GroupInventoryUnits;
import com.pelbeno.siiopa.model.GroupTaxes;
import com.pelbeno.siiopa.model.TaxGroup;

import java.sql.SQLException;
import java.util.List;

public class TaxGroupDAO extends _RootDao {

	public static TaxGroupDAO instance;

	public static TaxGroupDAO getInstance() {
		if (instance == null) {
			instance = new TaxGroupDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return TaxGroup.class;
	}

	/**
	 * Delegates to findEnabled rather than findAll.
	 */
	public List<TaxGroup> findAllTaxGroups() {
		return findEnabled(TaxGroup.class);
	}

	public void saveOrUpdateTaxGroup(TaxGroup group) throws SQLException {
		createOrUpdate(TaxGroup.class, group);
	}

	public void saveOrUpdateLinkedTaxGroup(GroupTaxes t) throws SQLException {
		createOrUpdate(GroupTaxes.class, t);
	}

	public void saveOrUpdateLinkedInventoryGroup(GroupInventoryUnits u)
			throws SQLException {
		createOrUpdate(GroupInventoryUnits.class, u);
	}
}
