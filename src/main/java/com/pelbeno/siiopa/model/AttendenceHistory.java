/*
 * Attendance record that stores its user, shift and terminal as ids in the base class. Each getter
 * looks the object up through DataProvider on every call, and each setter stores the object's id,
 * or null when given null.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseAttendenceHistory;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.StringUtils;

public class AttendenceHistory extends BaseAttendenceHistory {

	private static final long serialVersionUID = 1L;

	public AttendenceHistory() {
		super();
	}

	public AttendenceHistory(String id) {
		super(id);
	}

	public User getUser() {
		// A null or empty user id returns null without a lookup; the shift getter does the same.
		if (StringUtils.isEmpty(super.getUserId())) {
			return null;
		}
		return DataProvider.get().getUserById(super.getUserId());
	}

	public void setUser(User owner) {
		super.setUserId(owner == null ? null : owner.getId());
	}

	public Shift getShift() {
		if (StringUtils.isEmpty(super.getShiftId())) {
			return null;
		}
		return DataProvider.get().getShiftById(super.getShiftId());
	}

	public void setShift(Shift shift) {
		super.setShiftId(shift == null ? null : shift.getId());
	}

	public Terminal getTerminal() {
		// The terminal is skipped only when its id is null, so an empty id is still passed to the
		// lookup.
		if (super.getTerminalId() == null) {
			return null;
		}
		return DataProvider.get().getTerminalById(super.getTerminalId());
	}

	public void setTerminal(Terminal terminal) {
		super.setTerminalId(terminal == null ? null : terminal.getId());
	}
}
