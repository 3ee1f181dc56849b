/*
 * Holds the persisted fields of an attendance record: who clocked in, in which shift and on which
 * terminal, the clock-in and clock-out times and hours, and whether the record is closed. Every
 * field is an ORMLite column named after its Java field, and the PROP_ strings spell out those
 * names. Identity follows the string id as in the other base models, with a cached hash that setId
 * resets.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * One clock-in of a user on a terminal in a shift, closed by the matching clock-out.
 */
public abstract class BaseAttendenceHistory extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "AttendenceHistory";
	public static String PROP_ID = "id";
	public static String PROP_USER_ID = "userId";
	public static String PROP_SHIFT_ID = "shiftId";
	public static String PROP_TERMINAL_ID = "terminalId";
	public static String PROP_CLOCK_IN_TIME = "clockInTime";
	public static String PROP_CLOCK_IN_HOUR = "clockInHour";
	public static String PROP_CLOCK_OUT_TIME = "clockOutTime";
	public static String PROP_CLOCK_OUT_HOUR = "clockOutHour";
	public static String PROP_CLOCKED_OUT = "clockedOut";


	// constructors
	public BaseAttendenceHistory () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseAttendenceHistory (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}


	/**
	 * Integer.MIN_VALUE marks the hash as not yet computed.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.lang.String userId;
	@DatabaseField
	private java.lang.String shiftId;
	/**
	 * The terminal is an Integer id while the user and shift ids are strings.
	 */
	@DatabaseField
	private java.lang.Integer terminalId;
	@DatabaseField
	private java.util.Date clockInTime;
	/**
	 * Each time is kept twice, as a full Date and as a separate Short hour; the setters do not
	 * keep the two in step, so callers must set both.
	 */
	@DatabaseField
	private java.lang.Short clockInHour;
	@DatabaseField
	private java.util.Date clockOutTime;
	@DatabaseField
	private java.lang.Short clockOutHour;
	/**
	 * Null until set; isClockedOut reads an unset flag as false, so an open record may store
	 * either null or false.
	 */
	@DatabaseField
	private java.lang.Boolean clockedOut;


	/**
	 * Return the unique identifier of this class
	 */
	public java.lang.String getId () {
		return id;
	}

	/**
	 * Set the unique identifier of this class
	 * @param id the new ID
	 */
	public void setId (java.lang.String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public java.lang.String getUserId () {
		return userId;
	}

	public void setUserId (java.lang.String userId) {
		this.userId = userId;
	}

	public java.lang.String getShiftId () {
		return shiftId;
	}

	public void setShiftId (java.lang.String shiftId) {
		this.shiftId = shiftId;
	}

	public java.lang.Integer getTerminalId () {
		return terminalId;
	}

	public void setTerminalId (java.lang.Integer terminalId) {
		this.terminalId = terminalId;
	}

	public java.util.Date getClockInTime () {
		return clockInTime;
	}

	public void setClockInTime (java.util.Date clockInTime) {
		this.clockInTime = clockInTime;
	}

	public java.lang.Short getClockInHour () {
		return clockInHour;
	}

	public void setClockInHour (java.lang.Short clockInHour) {
		this.clockInHour = clockInHour;
	}

	public java.util.Date getClockOutTime () {
		return clockOutTime;
	}

	public void setClockOutTime (java.util.Date clockOutTime) {
		this.clockOutTime = clockOutTime;
	}

	public java.lang.Short getClockOutHour () {
		return clockOutHour;
	}

	public void setClockOutHour (java.lang.Short clockOutHour) {
		this.clockOutHour = clockOutHour;
	}

	public java.lang.Boolean isClockedOut () {
		return clockedOut == null ? Boolean.FALSE : clockedOut;
	}

	public void setClockedOut (java.lang.Boolean clockedOut) {
		this.clockedOut = clockedOut;
	}


	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.AttendenceHistory)) return false;
		else {
			com.pelbeno.siiopa.model.AttendenceHistory attendenceHistory = (com.pelbeno.siiopa.model.AttendenceHistory) obj;
			// Records without an id are equal only to themselves.
			if (null == this.getId() || null == attendenceHistory.getId()) return (this == obj);
			else return (this.getId().equals(attendenceHistory.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// The identity hash is used and not cached while id is null.
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		// Compares hash codes, not times, so sorting a list of these does not give clock-in order.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
