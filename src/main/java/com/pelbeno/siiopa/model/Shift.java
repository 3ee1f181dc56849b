/*
 * Models a shift as an ORMLite row with a name, a class type, an enabled flag, start and end
 * times, a length and a days-of-week string. The getters for enable and shiftLength turn a missing
 * value into false and 0, and the other getters return their fields as stored. Subclasses such as
 * PriceShift build through the id or id-and-name constructors, which set those fields before
 * calling initialize.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;

/**
 * A time span of the day (with the days of the week it applies on). MenuShift, PriceShift and
 * DayPart are stored in the same table, told apart by classType.
 */
public class Shift extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "Shift";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_CLASS_TYPE = "classType";
	public static String PROP_ENABLE = "enable";
	public static String PROP_START_TIME = "startTime";
	public static String PROP_END_TIME = "endTime";
	public static String PROP_SHIFT_LENGTH = "shiftLength";
	public static String PROP_DAYS_OF_WEEK = "daysOfWeek";


	// constructors
	public Shift () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public Shift (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	/**
	 * Constructor for required fields
	 */
	public Shift (java.lang.String id, java.lang.String name) {
		// The fields are set before initialize runs, so an overriding initialize in a subclass can
		// already read the id and name.
		this.setId(id);
		this.setName(name);
		initialize();
	}

	protected void initialize () {}


	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.lang.String name;
	@DatabaseField
	private java.lang.String classType;
	@DatabaseField
	private java.lang.Boolean enable;
	@DatabaseField
	private java.util.Date startTime;
	@DatabaseField
	private java.util.Date endTime;
	/**
	 * Boxed so an unset length stays null in storage; getShiftLength reports it as 0.
	 */
	@DatabaseField
	private java.lang.Long shiftLength;
	@DatabaseField
	private java.lang.String daysOfWeek;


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

	public java.lang.String getName () {
		return name;
	}

	public void setName (java.lang.String name) {
		this.name = name;
	}

	public java.lang.String getClassType () {
		return classType;
	}

	public void setClassType (java.lang.String classType) {
		this.classType = classType;
	}

	public java.lang.Boolean isEnable () {
		// A null flag counts as disabled, so a shift that was never enabled reads as
		// Boolean.FALSE.
		return enable == null ? Boolean.FALSE : enable;
	}

	public void setEnable (java.lang.Boolean enable) {
		this.enable = enable;
	}

	public java.util.Date getStartTime () {
		return startTime;
	}

	public void setStartTime (java.util.Date startTime) {
		this.startTime = startTime;
	}

	public java.util.Date getEndTime () {
		return endTime;
	}

	public void setEndTime (java.util.Date endTime) {
		this.endTime = endTime;
	}

	public java.lang.Long getShiftLength () {
		// An unset length reads as 0, the same as a stored zero.
		return shiftLength == null ? Long.valueOf(0) : shiftLength;
	}

	public void setShiftLength (java.lang.Long shiftLength) {
		this.shiftLength = shiftLength;
	}

	public java.lang.String getDaysOfWeek () {
		return daysOfWeek;
	}

	public void setDaysOfWeek (java.lang.String daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}


	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.Shift)) return false;
		else {
			com.pelbeno.siiopa.model.Shift shift = (com.pelbeno.siiopa.model.Shift) obj;
			// Matching uses instanceof, so from this side a subclass instance such as a PriceShift
			// with the same id equals a plain Shift with that id.
			if (null == this.getId() || null == shift.getId()) return (this == obj);
			else return (this.getId().equals(shift.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				// getClass() gives the runtime class, so a subclass that uses this method hashes
				// its own class name together with the id hash.
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		// Larger hashes sort first under this comparison, and equal hashes give 0.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
