/*
 * Holds the persisted fields of an address, an ORMLite-mapped string id and one address line, and
 * gives Address instances identity by that id. equals, hashCode and compareTo all rest on the id
 * once it is set.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * A postal address; outlets refer to one by id.
 */
public abstract class BaseAddress extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "Address";
	public static String PROP_ID = "id";
	public static String PROP_ADDRESS_LINE = "addressLine";


	// constructors
	public BaseAddress () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseAddress (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}


	/**
	 * Cached hash; Integer.MIN_VALUE means not yet computed, and setId resets it so a new id gets
	 * a new hash.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.lang.String addressLine;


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

	public java.lang.String getAddressLine () {
		return addressLine;
	}

	public void setAddressLine (java.lang.String addressLine) {
		this.addressLine = addressLine;
	}


	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.Address)) return false;
		else {
			com.pelbeno.siiopa.model.Address address = (com.pelbeno.siiopa.model.Address) obj;
			// Two objects with no id are equal only when they are the same instance.
			if (null == this.getId() || null == address.getId()) return (this == obj);
			else return (this.getId().equals(address.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Without an id the identity hash is returned and nothing is cached, so the hash
			// changes once an id is assigned.
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		// Orders by hashCode only, the object with the larger hash first; two different ids with
		// the same hash compare as 0.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
