/*
 * Saves shifts and lists the enabled, non-deleted ones, converting each through ServiceUtils
 * before it is returned.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.model.Shift;
import com.pelbeno.siiopa.service.ServiceUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShiftDAO extends _RootDao {

	public static ShiftDAO instance;

	public ShiftDAO() {
	}

	public static ShiftDAO getInstance() {
		if (instance == null) {
			instance = new ShiftDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return Shift.class;
	}

	public void saveOrUpdateShift(Shift shift) throws SQLException {

		createOrUpdate(Shift.class, shift);

	}

	/**
	 * Returns an empty list when no shift matches and null on SQLException; a shift whose
	 * conversion throws is left out without being logged.
	 */
	public List<Shift> findShifts() {
		try {
			Dao dao = getHelper().getDao(Shift.class);
			Where where = dao.queryBuilder().where();
			where.eq("deleted", new Boolean(false)).and().eq(Shift.PROP_ENABLE, true);

			List<Shift> queried = dao.query(where.prepare());
			List<Shift> result = new ArrayList<Shift>();
			if (queried != null && queried.size() > 0) {
				for (Shift i : queried) {

					try {
						Shift shift = ServiceUtils.convertShiftUsingClassType(i);
						result.add(shift);
					} catch (Exception e) {
					}
				}
			}

			return result;

		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

}
