/*
 * Gives typed access to sales areas by narrowing the base class get, findAll and saveOrUpdate to
 * SalesArea, the entity named by getReferenceClass.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.SalesArea;

import java.sql.SQLException;
import java.util.List;

public class SalesAreaDAO extends _RootDao {

	public static SalesAreaDAO instance;

	public SalesAreaDAO() {
	}

	public static SalesAreaDAO getInstance() {
		if (instance == null) {
			instance = new SalesAreaDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return SalesArea.class;
	}

	public SalesArea get(String id) {
		return (SalesArea) super.get(id);
	}

	@Override
	public List<SalesArea> findAll() throws Exception {
		return super.findAll();
	}

	public void save(SalesArea area) throws SQLException {
		super.saveOrUpdate(area);
	}
}
