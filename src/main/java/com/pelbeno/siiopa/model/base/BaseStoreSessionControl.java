/*
 * Base for an ORMLite-mapped control row, keyed by its own string id. Its one data column is a
 * foreign reference to a store session, read and replaced through getCurrentData and
 * setCurrentData. Equality, hashing and ordering follow the id, with the hash cached until setId
 * changes it.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * Points at the store session that is current.
 */
public abstract class BaseStoreSessionControl extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "StoreSessionControl";
	public static String PROP_ID = "id";
	public static String PROP_CURRENT_DATA = "currentData";


	// constructors
	public BaseStoreSessionControl () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseStoreSessionControl (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}


	/**
	 * MIN_VALUE means no hash is cached yet.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField(foreign = true)
	private com.pelbeno.siiopa.model.StoreSession currentData;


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

	/**
	 * ORMLite stores only the session's id; after a plain load the returned session has its id set
	 * and its other fields empty unless it is refreshed.
	 */
	public com.pelbeno.siiopa.model.StoreSession getCurrentData () {
		return currentData;
	}

	public void setCurrentData (com.pelbeno.siiopa.model.StoreSession currentData) {
		this.currentData = currentData;
	}


	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.StoreSessionControl)) return false;
		else {
			com.pelbeno.siiopa.model.StoreSessionControl storeSessionControl = (com.pelbeno.siiopa.model.StoreSessionControl) obj;
			// If either id is null, only the same instance counts as equal.
			if (null == this.getId() || null == storeSessionControl.getId()) return (this == obj);
			else return (this.getId().equals(storeSessionControl.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
