/*
 * Maps a delivery instruction row for ORMLite with a string primary key and free-text notes. Two
 * instances are equal by id, or only as the same instance when either id is missing, and the hash
 * is cached per id and cleared by setId.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * A customer's note for delivery orders.
 */
public abstract class BaseDeliveryInstruction extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "DeliveryInstruction";
	public static String PROP_ID = "id";
	public static String PROP_NOTES = "notes";

	// constructors
	public BaseDeliveryInstruction () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseDeliveryInstruction (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.lang.String notes;

	public java.lang.String getId () {
		return id;
	}

	public void setId (java.lang.String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public java.lang.String getNotes () {
		return notes;
	}

	public void setNotes (java.lang.String notes) {
		this.notes = notes;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		// A DeliveryInstruction never equals an object of another type, even one with the same id
		// string.
		if (!(obj instanceof com.pelbeno.siiopa.model.DeliveryInstruction)) return false;
		else {
			com.pelbeno.siiopa.model.DeliveryInstruction deliveryInstruction = (com.pelbeno.siiopa.model.DeliveryInstruction) obj;
			if (null == this.getId() || null == deliveryInstruction.getId()) return (this == obj);
			else return (this.getId().equals(deliveryInstruction.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				// For id "1", "1".hashCode() is 49, so the hash is that of the class name followed
				// by ":49". Instances of different runtime classes with the same id therefore hash
				// differently.
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	/**
	 * A null argument throws NullPointerException, and the larger hash sorts first.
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
