/*
 * Specializes Shift as a day part. It keeps Shift's data and constructors but overrides identity:
 * only DayPart instances can be equal, matched by id when both have one, and its own cached hash
 * combines the runtime class name with the id's hash.
 */
package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.DayPart;
import com.pelbeno.siiopa.model.Shift;

import java.io.Serializable;

public abstract class BaseDayPart extends Shift implements Comparable, Serializable {

	public static String REF = "DayPart";
	public static String PROP_ID = "id";

	public BaseDayPart () {
		initialize();
	}

	private int hashCode = Integer.MIN_VALUE;

	public BaseDayPart(String id, String name) {
		super(id, name);
	}

	public BaseDayPart(String id) {
		super(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof DayPart)) return false;
		else {
			DayPart dayPart = (DayPart) obj;
			if (null == this.getId() || null == dayPart.getId()) return (this == obj);
			else return (this.getId().equals(dayPart.getId()));
		}
	}

	@Override
	public int hashCode() {
		if (Integer.MIN_VALUE == this.hashCode) {
			// With no id, it falls back to Shift's hashCode and caches nothing.
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	@Override
	public int compareTo(Object obj) {
		// Ordering is by hash code, with the larger first.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
