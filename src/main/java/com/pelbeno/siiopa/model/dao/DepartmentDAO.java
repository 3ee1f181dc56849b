package com.pelbeno.siiopa.model.dao;

public class DepartmentDAO extends _RootDao {
	protected Class getReferenceClass() { return null; }
}
