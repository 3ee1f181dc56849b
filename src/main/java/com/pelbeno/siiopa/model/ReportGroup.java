/*
 * Represents a report group known only by its id, with equality, hashing and ordering all derived
 * from that id.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class ReportGroup extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "ReportGroup";
	public static String PROP_ID = "id";

	// constructors
	public ReportGroup () {
		initialize();
	}

	public ReportGroup (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	private String id;

	public String getId () {
		return id;
	}

	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.ReportGroup)) return false;
		else {
			com.pelbeno.siiopa.model.ReportGroup reportGroup = (com.pelbeno.siiopa.model.ReportGroup) obj;
			if (null == this.getId() || null == reportGroup.getId()) return (this == obj);
			else return (this.getId().equals(reportGroup.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Without an id the hash comes from the superclass on every call; once an id is set,
			// the computed value is kept until setId changes the id.
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	/**
	 * The order follows hashCode, not the id text, with the larger hash first.
	 */
	public int compareTo (Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
