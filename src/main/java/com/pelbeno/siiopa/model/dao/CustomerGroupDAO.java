/*
 * Binds the base DAO to CustomerGroup and exposes a lazily created shared instance; all queries
 * and saves come from _RootDao.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.CustomerGroup;

public class CustomerGroupDAO extends _RootDao {

	public static CustomerGroupDAO instance;

	public CustomerGroupDAO() {}

	public static CustomerGroupDAO getInstance() {
		if (instance == null) {
			instance = new CustomerGroupDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return CustomerGroup.class;
	}

}
