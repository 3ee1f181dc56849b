/*
 * Lazily created singleton for users and their access rights. Lookups by secret key or id attach
 * permissions taken from the user's UserType, while getUserPermissionsById reads
 * UserWithPermission link rows for a user type directly. Saving a user first saves their current
 * CashDrawer through CashDrawerDAO and copies its id. Clock-in and clock-out save the user and the
 * attendance history, then ask DataUploader to upload attendance and publish an MQTT notification.
 * Several lookups return null rather than an empty list when the query throws.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.AttendenceHistory;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.Shift;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.UserPermission;
import com.pelbeno.siiopa.model.UserType;
import com.pelbeno.siiopa.model.UserWithPermission;
import com.pelbeno.siiopa.service.OroMqttMessagePublisher;
import com.pelbeno.siiopa.sync.DataUploader;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserDAO extends _RootDao {

	public static UserDAO instance;

	public static UserDAO getInstance() {
		if (instance == null) {
			instance = new UserDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return User.class;
	}

	/**
	 * Matches the password column against the key and also requires deleted false and active true,
	 * all joined with AND. If several users match, the first row returned is used and gets its
	 * permissions loaded.
	 */
	public User findUserBySecretKey(String secretKey) {
		try {
			Dao<User, String> dao = getHelper().getDao(User.class);
			QueryBuilder<User, String> queryBuilder = dao.queryBuilder();
			Where<User, String> where = queryBuilder.where();
			where.eq(User.PROP_PASSWORD, secretKey).and().eq("deleted", false);
			where.and().eq(User.PROP_ACTIVE, true);

			List<User> list = dao.query(queryBuilder.prepare());
			if (list != null && list.size() > 0) {
				User user = list.get(0);
				loadPermissions(user);
				return user;
			}

		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	/**
	 * Does nothing for a null user or a user without a UserType, so any existing permissions stay
	 * as they were.
	 */
	private void loadPermissions(User user) {
		if (user == null) {
			return;
		}
		UserType userType = user.getUserType();
		if (userType != null) {
			user.setPermissions(userType.getUserPermissions(user
					.getUserTypeId()));
		}
	}

	/**
	 * Unlike getUser(String), these two go through findById and load no permissions.
	 */
	public User getUserById(String id) {
		return (User) findById(User.class, User.PROP_ID, id);
	}

	public User getUserByEmail(String email) {
		return (User) findById(User.class, User.PROP_EMAIL, email);
	}

	/**
	 * Returns the first row with this id, with permissions attached. Returns null if no row
	 * matches or the query fails.
	 */
	public User getUser(String id) {
		try {
			Dao<User, String> dao = getHelper().getDao(User.class);
			List<User> list = dao.queryForEq(User.PROP_ID, id);
			if (list != null && list.size() > 0) {
				User user = list.get(0);
				loadPermissions(user);
				return user;
			}
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	/**
	 * Both checks below use getUser(), which is the first User row the query returns, not a
	 * particular user. No user, or a failed query, gives false.
	 */
	public boolean isUserClockedIn() {
		User loggedUser = getUser();
		if (loggedUser == null) {
			return false;
		}
		return loggedUser.isClockedIn();
	}

	public boolean isUserLoggedIn() {
		User loggedUser = getUser();
		if (loggedUser == null) {
			return false;
		}
		return loggedUser.isClockedIn();
	}

	/**
	 * A query failure is swallowed and gives null; the same holds for findRootUsers.
	 */
	public List<User> getAllUsers() {
		List<User> users = null;
		try {
			users = getHelper().getDao(User.class).queryForAll();
		} catch (SQLException e) {
		}
		return users;
	}

	public List<User> findRootUsers() {
		List<User> users = null;
		try {
			Dao<User, Object> dao = getHelper().getDao(User.class);
			users = dao.queryForEq(User.PROP_ROOT, Boolean.TRUE);
		} catch (SQLException e) {
		}
		return users;
	}

	public void saveOrUpdateUser(User user) throws SQLException {
		saveOrUpdateUser(user, false);
	}

	/**
	 * The drawer goes through CashDrawerDAO before the user, so the user row stores the drawer's
	 * id. upload becomes createOrUpdate's third argument, the fourth is always false, and the
	 * one-argument overload passes false.
	 */
	public void saveOrUpdateUser(User user, boolean upload) throws SQLException {
		CashDrawer cashDrawer = user.getCurrentCashDrawer();
		if (cashDrawer != null) {
			CashDrawerDAO.getInstance().saveOrUpdateCashDrawer(cashDrawer);
			user.setCurrentCashDrawerId(cashDrawer.getId());
		}
		createOrUpdate(User.class, user, upload, false);
	}

	/**
	 * Gathers each link row's permission into a HashSet, so duplicate permissions collapse into
	 * one. A query failure prints the stack trace and returns null.
	 */
	public Set<UserPermission> getUserPermissionsById(String cardUserTypeId) {
		try {
			Dao<UserWithPermission, String> dao = getHelper().getDao(
					UserWithPermission.class);
			List<UserWithPermission> queryForEq = dao.queryForEq(
					"user_type_id", cardUserTypeId);
			Set<UserPermission> userPermissions = new HashSet<>();
			if (queryForEq != null) {
				for (UserWithPermission permission : queryForEq) {
					userPermissions.add(permission.getUserPermission());
				}
				return userPermissions;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs in order: the user row, the attendance history, an attendance upload, then a clock-in
	 * notification. If either save throws, the upload and the notification do not happen.
	 */
	public void saveClockIn(User user, AttendenceHistory history, Shift shift,
			Calendar clockedInTime) throws SQLException {
		saveOrUpdateUser(user);
		AttedanceHistoryDAO.getInstance().saveOrUpdateAttendanceHistory(history);
		DataUploader.get(getContext()).uploadAttendanceHistory();
		OroMqttMessagePublisher.get().sendUserClockedInNotification(user);
	}

	/**
	 * Same steps and order as saveClockIn, but it ends with a clock-out notification.
	 */
	public void saveClockOut(User user, AttendenceHistory history, Shift shift,
			Calendar clockedOutTime) throws SQLException {
		saveOrUpdateUser(user);
		AttedanceHistoryDAO.getInstance().saveOrUpdateAttendanceHistory(history);
		DataUploader.get(getContext()).uploadAttendanceHistory();
		OroMqttMessagePublisher.get().sendUserClockedOutNotification(user);
	}

	/**
	 * Rereads the user by id, so the stored clock state is checked instead of the passed object's.
	 * Any exception, including one from a null user, is logged and gives false.
	 */
	public boolean isClockedIn(User user) {
		try {
			User existingUser = getUser(user.getId());
			if (existingUser != null) {
				return existingUser.isClockedIn();
			}
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}
		return false;
	}

	/**
	 * Selects every user whose cloudSynced column is false and passes the list to
	 * updateLastUpdateTime before returning it; returns null on query failure.
	 */
	public List<User> getUnSyncUserClockInOutTime() {
		try {
			Dao<User, Object> dao = getHelper().getDao(User.class);
			QueryBuilder<User, Object> qb = dao.queryBuilder();
			qb.where().eq("cloudSynced", false);
			List<User> users = dao.query(qb.prepare());
			updateLastUpdateTime(users);
			return users;
		} catch (SQLException e) {
			PosLog.error(getClass(), e);
		}
		return null;
	}

	/**
	 * Returns the first matching UserType, or null; errors print a stack trace.
	 */
	public UserType getUserTypeById(String id) {
		try {
			Dao<UserType, Object> dao = getHelper().getDao(UserType.class);
			List<UserType> queryForEq = dao.queryForEq(UserType.PROP_ID, id);
			if (queryForEq != null && queryForEq.size() > 0) {
				return queryForEq.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes whichever User row the database returns first, with no filter or ordering. Failures
	 * are swallowed and give null.
	 */
	public User getUser() {
		User u = null;
		try {
			Dao<User, String> dao = getHelper().getDao(User.class);
			u = dao.queryBuilder().queryForFirst();
		} catch (SQLException e) {
		}
		return u;
	}

	public void saveOrUpdateUserType(UserType userType) throws SQLException {
		createOrUpdate(UserType.class, userType);
	}

	public void saveOrUpdateUserWithPermission(
			UserWithPermission userWithPermission) throws SQLException {
		createOrUpdate(UserWithPermission.class, userWithPermission);
	}

	public void saveOrUpdateUserPermission(UserPermission userPermission)
			throws SQLException {
		createOrUpdate(UserPermission.class, userPermission);
	}

	/**
	 * Returns users that are both not deleted and active; returns null if the query fails.
	 */
	public List<User> getActiveUsers() {
		try {
			Dao<User, Integer> dao = getHelper().getDao(User.class);
			QueryBuilder<User, Integer> queryBuilder = dao.queryBuilder();
			Where<User, Integer> where = queryBuilder.where();
			where.eq("deleted", false).and().eq(User.PROP_ACTIVE, true);
			return dao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			PosLog.error(getClass(), e);
		}
		return null;
	}
}
