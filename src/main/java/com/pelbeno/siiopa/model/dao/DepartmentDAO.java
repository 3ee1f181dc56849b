/*
 * Shared, lazily created DAO for Department. getReferenceClass tells the inherited _RootDao lookup
 * which type to load, and get casts its result.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.Department;

public class DepartmentDAO extends _RootDao {

	public static DepartmentDAO instance;

	public DepartmentDAO() {
	}

	public static DepartmentDAO getInstance() {
		if (instance == null) {
			instance = new DepartmentDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return Department.class;
	}

	public Department get(String id) {
		return (Department) super.get(id);
	}
}
