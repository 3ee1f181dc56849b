/*
 * Lazily created singleton for VoidItem records. Saving goes through createOrUpdate, lookup by id
 * takes the first match, and getUnSyncVoidItems collects rows whose cloudSynced column is false
 * and passes them through updateLastUpdateTime before returning them.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.VoidItem;

import java.sql.SQLException;
import java.util.List;

public class VoidItemDAO extends _RootDao {

	public static VoidItemDAO instance;

	public static VoidItemDAO getInstance() {
		if (instance == null) {
			instance = new VoidItemDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return VoidItem.class;
	}

	public void saveOrUpdateVoidItem(VoidItem v) throws SQLException {
		createOrUpdate(VoidItem.class, v);
	}

	/**
	 * Returns null both when no row matches and when the query fails, after handing the exception
	 * to error.
	 */
	public VoidItem getVoidItem(String id) {
		try {
			Dao<VoidItem, Object> dao = getHelper().getDao(VoidItem.class);
			List<VoidItem> queryForEq = dao.queryForEq(VoidItem.PROP_ID, id);
			if (queryForEq != null && queryForEq.size() > 0) {
				return queryForEq.get(0);
			}
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	/**
	 * Returns null if the query fails, which a caller must tell apart from an empty list meaning
	 * nothing is left to sync.
	 */
	public List<VoidItem> getUnSyncVoidItems() {
		try {
			Dao<VoidItem, Object> dao = getHelper().getDao(VoidItem.class);
			QueryBuilder<VoidItem, Object> qb = dao.queryBuilder();
			qb.where().eq("cloudSynced", false);
			List<VoidItem> voidItems = dao.query(qb.prepare());
			updateLastUpdateTime(voidItems);
			return voidItems;
		} catch (SQLException e) {
			PosLog.error(getClass(), e);
		}
		return null;
	}
}
