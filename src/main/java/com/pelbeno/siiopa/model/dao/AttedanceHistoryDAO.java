/*
 * Reads and writes attendance records through ORMLite DAOs from the _RootDao base, reached through
 * the shared instance that getInstance creates lazily. The lookups find a user's open clock-in,
 * list records not yet marked cloud-synced, or fetch one record by id. Saving assigns a global id
 * first when the record has none. Query errors are logged and turned into null rather than thrown;
 * only the save passes SQLException to the caller.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.AttendenceHistory;
import com.pelbeno.siiopa.model.GlobalIdGenerator;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.util.StringUtils;

import java.sql.SQLException;
import java.util.List;

public class AttedanceHistoryDAO extends _RootDao {

	public static AttedanceHistoryDAO instance;

	public AttedanceHistoryDAO() {}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static AttedanceHistoryDAO getInstance() {
		if (instance == null) {
			instance = new AttedanceHistoryDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return AttendenceHistory.class;
	}

	/**
	 * Finds the user's newest record that has no clock-out time, that is, the shift still open.
	 * Returns null for a null user, when there is no open record, or on a query error.
	 */
	public AttendenceHistory findHistoryByClockedInTime(User user) {
		if (user == null) {
			return null;
		}

		try {
			Dao<AttendenceHistory, String> dao = getDao(AttendenceHistory.class);

			QueryBuilder<AttendenceHistory, String> queryBuilder = dao.queryBuilder();
			queryBuilder.limit(1L);
			// Passing false sorts descending, so with the limit of 1 the latest clock-in wins when
			// several open records exist for the user.
			queryBuilder.orderBy(AttendenceHistory.PROP_CLOCK_IN_TIME, false);
			Where<AttendenceHistory, String> where = queryBuilder.where();
			where.eq(AttendenceHistory.PROP_USER_ID, user.getId()).and().isNull(AttendenceHistory.PROP_CLOCK_OUT_TIME);

			List<AttendenceHistory> result = dao.query(queryBuilder.prepare());
			if (result != null && result.size() > 0) {
				return result.get(0);
			}
		} catch (SQLException e) {
			PosLog.error(getClass(), e);
		}

		return null;
	}

	/**
	 * Returns records whose cloudSynced flag is false, after passing them to updateLastUpdateTime.
	 * Returns null on error, so callers must tell null apart from an empty list.
	 */
	public List<AttendenceHistory> getUnSyncAttendanceHistory() {
		List<AttendenceHistory> list;
		try {
			Dao<AttendenceHistory, Integer> dao = getHelper().getDao(AttendenceHistory.class);
			QueryBuilder<AttendenceHistory, Integer> qb = dao.queryBuilder();

			Where<AttendenceHistory, Integer> where = qb.where();
			where.eq("cloudSynced", false);
			list = dao.query(qb.prepare());
			updateLastUpdateTime(list);
		} catch (SQLException e) {
			PosLog.error(getClass(), e);
			return null;
		}

		return list;
	}

	public AttendenceHistory getAttendanceHistory(String id) {
		try {
			List<AttendenceHistory> attendenceHistories = getHelper().getDao(AttendenceHistory.class).queryForEq(
					AttendenceHistory.PROP_ID, id);
			if (attendenceHistories != null && attendenceHistories.size() > 0) {
				return attendenceHistories.get(0);
			}
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	public void saveOrUpdateAttendanceHistory(AttendenceHistory attendenceHistory) throws SQLException {
		// A null or empty id gets a fresh global id before createOrUpdate, so a new record is
		// stored under that id rather than under a blank key.
		if (StringUtils.isEmpty(attendenceHistory.getId())) {
			attendenceHistory.setId(GlobalIdGenerator.generateGlobalId());
		}
		createOrUpdate(AttendenceHistory.class, attendenceHistory);
	}

}
