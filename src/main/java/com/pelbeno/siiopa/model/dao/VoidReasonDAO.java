/*
 * Lazily created, shared DAO for VoidReason: it binds the inherited helpers to that class, so
 * findAllVoidReasons returns every row, or null on an SQL error, and saving bumps the model's
 * version.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.VoidReason;

import java.sql.SQLException;
import java.util.List;

@SuppressWarnings("unchecked")
public class VoidReasonDAO extends _RootDao {

	public static VoidReasonDAO instance;
	
	public static VoidReasonDAO getInstance() {
		if(instance == null) {
			instance = new VoidReasonDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return VoidReason.class;
	}
	
	public List<VoidReason> findAllVoidReasons() {
		return findAll(VoidReason.class);
	}
	
	public void saveOrUpdateVoidReason(VoidReason voidReason) throws SQLException {
		createOrUpdate(VoidReason.class,voidReason);
	}

}
