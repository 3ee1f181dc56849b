/*
 * Lazily created singleton that resolves the taxes of a tax group. It reads the GroupTaxes link
 * rows for the group, then loads each linked Tax by id.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.pelbeno.siiopa.model.GroupTaxes;
import com.pelbeno.siiopa.model.Tax;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaxDAO extends _RootDao {

	public static TaxDAO instance;

	public static TaxDAO getInstance() {
		if (instance == null) {
			instance = new TaxDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return Tax.class;
	}

	/**
	 * A null group id gives an empty list and a failed link query gives null. Link rows whose tax
	 * is not found are skipped, so two links with one missing tax give a one-element list.
	 */
	public List<Tax> findTaxes(String taxGroupId) {
		try {
			if (taxGroupId == null) {
				return new ArrayList<>();
			}

			Dao<GroupTaxes, String> dao = getHelper()
					.getDao(GroupTaxes.class);
			List<GroupTaxes> groupTaxes = dao.queryForEq("groupId",
					taxGroupId);
			List<Tax> taxes = new ArrayList<>();
			if (groupTaxes != null) {
				for (GroupTaxes groupTax : groupTaxes) {
					Tax tax = (Tax) findById(Tax.class, Tax.PROP_ID,
							groupTax.getTaxId());
					if (tax != null) {
						taxes.add(tax);
					}
				}
			}
			return taxes;

		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	public void saveOrUpdateTax(Tax tax) throws SQLException {
		createOrUpdate(Tax.class, tax);
	}
}
