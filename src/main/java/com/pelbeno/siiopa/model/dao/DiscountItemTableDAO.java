/*
 * Binds the base DAO to the DiscountItemTable link rows. It has no shared instance, so callers
 * construct it directly.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.DiscountItemTable;

public class DiscountItemTableDAO extends _RootDao {

	public DiscountItemTableDAO() {}

	@Override
	protected Class getReferenceClass() {
		return DiscountItemTable.class;
	}

}
