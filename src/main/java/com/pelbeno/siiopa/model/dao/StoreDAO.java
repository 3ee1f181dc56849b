/*
 * Lazily created singleton that reads store-wide data: the latest StoreSession, the store with id
 * "1" through DataProvider, and DataUpdateInfo entries keyed by property name whose values are
 * sync times formatted by DateUtil. Both timestamp methods return the device's current time.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pelbeno.siiopa.model.DataUpdateInfo;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.StoreSession;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.DateUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class StoreDAO extends _RootDao {

	public static StoreDAO instance;

	public static StoreDAO getInstance() {
		if (instance == null) {
			instance = new StoreDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return Store.class;
	}

	public static Date getServerTimestamp() {
		return new Date();
	}

	/**
	 * Orders sessions by open time descending and takes the first, which is the most recently
	 * opened session. Returns null if there are no sessions or the query fails.
	 */
	public StoreSession getCurrent() {
		try {
			QueryBuilder<StoreSession, ?> queryBuilder = getHelper()
					.getDao(StoreSession.class).queryBuilder();
			queryBuilder.orderBy(StoreSession.PROP_OPEN_TIME, false);
			StoreSession model = queryBuilder.queryForFirst();
			return model;
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	public static Store getRestaurant() {
		return DataProvider.get().getStore("1");
	}

	public static Date geServerTimestamp() {
		return new Date();
	}

	/**
	 * Unlike the other lookups here, query errors are thrown to the caller instead of being
	 * logged.
	 */
	public DataUpdateInfo getProperty(String propertyName) throws Exception {
		Dao<DataUpdateInfo, Object> dao = getHelper().getDao(
				DataUpdateInfo.class);
		List<DataUpdateInfo> list = dao.queryForEq("propertyName",
				propertyName);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Builds a new DataUpdateInfo holding only the name and the formatted date and passes it to
	 * the DAO's createOrUpdate. Errors are thrown to the caller.
	 */
	public void saveOrUpdateProperty(String propertyName, Date date) throws Exception {
		DataUpdateInfo info = new DataUpdateInfo();
		info.setPropertyName(propertyName);
		info.setPropertyValue(DateUtil.formatSyncTime(date));
		getHelper().getDao(DataUpdateInfo.class).createOrUpdate(info);
	}
}
