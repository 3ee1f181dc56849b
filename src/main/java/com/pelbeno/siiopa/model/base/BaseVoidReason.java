/*
 * Database entity for a void reason, keyed by a string id and carrying its text. Equality and
 * hashing both go by that id, and the hash is cached until setId changes the id.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * A reason the user can pick when voiding or returning an item.
 */
public abstract class BaseVoidReason extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "VoidReason";
	public static String PROP_ID = "id";
	public static String PROP_REASON_TEXT = "reasonText";

	// constructors
	public BaseVoidReason () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseVoidReason (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	/**
	 * Integer.MIN_VALUE marks the hash as not yet computed. setId puts it back, so a new id gives
	 * a new hash.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.lang.String reasonText;

	public java.lang.String getId () {
		return id;
	}

	public void setId (java.lang.String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public java.lang.String getReasonText () {
		return reasonText;
	}

	public void setReasonText (java.lang.String reasonText) {
		this.reasonText = reasonText;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.VoidReason)) return false;
		else {
			com.pelbeno.siiopa.model.VoidReason voidReason = (com.pelbeno.siiopa.model.VoidReason) obj;
			// Reasons without an id are equal only to themselves.
			if (null == this.getId() || null == voidReason.getId()) return (this == obj);
			else return (this.getId().equals(voidReason.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// With no id the superclass hash is returned uncached, so a later setId still takes
			// effect.
			if (null == this.getId()) return super.hashCode();
			else {
				// The hash depends on both the runtime class name and the id's hash, and is stored
				// for later calls.
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		// Ordering follows hash values: an argument with the larger hash makes this return 1, and
		// equal hashes give 0.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
