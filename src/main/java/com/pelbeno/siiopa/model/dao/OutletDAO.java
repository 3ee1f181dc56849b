/*
 * Reads and saves outlets; it can list outlets not yet synced to the cloud and hands out the
 * application's current outlet without a database query.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Outlet;

import java.sql.SQLException;
import java.util.List;

public class OutletDAO extends _RootDao {

	public static OutletDAO instance;

	public OutletDAO() {
	}

	public static OutletDAO getInstance() {
		if (instance == null) {
			instance = new OutletDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return Outlet.class;
	}

	/**
	 * Selects outlets whose cloudSynced flag is false and passes them through the base class
	 * updateLastUpdateTime before returning them; null on SQLException.
	 */
	public List<Outlet> getUnSyncOutlets() {
		try {
			Dao dao = getHelper().getDao(Outlet.class);
			QueryBuilder builder = dao.queryBuilder();
			builder.where().eq("cloudSynced", false);
			List<Outlet> outlets = dao.query(builder.prepare());
			updateLastUpdateTime(outlets);
			return outlets;
		} catch (SQLException e) {
			PosLog.error(getClass(), e);
			return null;
		}
	}

	public Outlet getOutlet(String id) {
		return (Outlet) findById(Outlet.class, Outlet.PROP_ID, id);
	}

	/**
	 * Returns the outlet the application holds, not a row read here.
	 */
	public Outlet getOutlet() {
		return OroApplication.getOutlet();
	}

	public void saveOrUpdateOutlet(Outlet outlet) throws SQLException {
		createOrUpdate(Outlet.class, outlet);
	}
}
