/*
 * Lazily created singleton for ShopTableStatus rows, which carry a cloud-sync flag. Saving sets
 * that flag from the caller's isUnSync argument before handing the row to createOrUpdate.
 * getUnSyncShopTableStatus later selects rows whose cloudSynced column is false. The other methods
 * look rows up by id, singly or for a list of tables, and return null on failure.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.ShopTableStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShopTableStatusDAO extends _RootDao {

	public static ShopTableStatusDAO instance;

	public static ShopTableStatusDAO getInstance() {
		if (instance == null) {
			instance = new ShopTableStatusDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return ShopTableStatus.class;
	}

	/**
	 * Returns null rather than an empty list when the query throws.
	 */
	public List<ShopTableStatus> getUnSyncShopTableStatus() {
		try {
			Dao<ShopTableStatus, Integer> dao = getHelper().getDao(
					ShopTableStatus.class);

			QueryBuilder<ShopTableStatus, Integer> queryBuilder = dao
					.queryBuilder();
			queryBuilder.where().eq("cloudSynced", false);

			return dao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			PosLog.error(getClass(), e);
		}
		return null;
	}

	public ShopTableStatus getShopTableStatus(Integer id) {
		try {
			Dao<ShopTableStatus, Integer> dao = getHelper().getDao(
					ShopTableStatus.class);
			List<ShopTableStatus> list = dao.queryForEq(ShopTableStatus.PROP_ID, id);

			if (list == null || list.size() <= 0) {
				return null;
			}

			return list.get(0);

		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	/**
	 * Collects each table's id and selects statuses whose id is in that list, so a status is
	 * matched by its table's id. A null or empty input gives null, and tables with no status row
	 * are simply absent from the result.
	 */
	public List<ShopTableStatus> getShopTableStatusList(
			List<ShopTable> paidTables) {
		try {
			if (paidTables == null || paidTables.isEmpty()) {
				return null;
			}

			List<Integer> list = new ArrayList<>();
			for (ShopTable shopTable : paidTables) {
				list.add(shopTable.getId());
			}

			Dao<ShopTableStatus, String> dao = getHelper().getDao(
					ShopTableStatus.class);

			QueryBuilder<ShopTableStatus, String> queryBuilder = dao
					.queryBuilder();

			Where<ShopTableStatus, String> where = queryBuilder.where();

			where.in(ShopTableStatus.PROP_ID, list).query();

			return dao.query(where.prepare());
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	/**
	 * With isUnSync true, the status is marked not synced and false goes to createOrUpdate's third
	 * argument; with false, it is marked synced and true goes there. The fourth argument is always
	 * false.
	 */
	public void saveOrUpdateShopTableStatus(ShopTableStatus status,
			boolean isUnSync) throws SQLException {
		status.setSyncWithCloud(!isUnSync);
		createOrUpdate(ShopTableStatus.class, status, !isUnSync, false);
	}
}
