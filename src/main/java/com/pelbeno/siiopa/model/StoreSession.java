/*
 * Persisted record of one store session: a string id, the open and close times, and the users who
 * opened and closed it, mapped through ORMLite annotations. Identity rests on the id alone:
 * equals, hashCode and compareTo all derive from it, and the hash is cached in a field that setId
 * resets.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;

/**
 * The store's business day, from opening to closing; the current one is the latest opened.
 */
public class StoreSession extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "StoreSession";
	public static String PROP_ID = "id";
	public static String PROP_OPEN_TIME = "openTime";
	public static String PROP_CLOSE_TIME = "closeTime";
	public static String PROP_OPENED_BY = "openedBy";
	public static String PROP_CLOSED_BY = "closedBy";


	// constructors
	public StoreSession () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public StoreSession (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}


	/**
	 * Integer.MIN_VALUE means not computed yet; setId puts it back so a changed id gets a fresh
	 * hash.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.util.Date openTime;
	@DatabaseField
	private java.util.Date closeTime;
	/**
	 * With foreign = true ORMLite keeps only the referenced user's id in this row, not the whole
	 * user.
	 */
	@DatabaseField(foreign = true)
	private com.pelbeno.siiopa.model.User openedBy;
	@DatabaseField(foreign = true)
	private com.pelbeno.siiopa.model.User closedBy;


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

	public java.util.Date getOpenTime () {
		return openTime;
	}

	public void setOpenTime (java.util.Date openTime) {
		this.openTime = openTime;
	}

	public java.util.Date getCloseTime () {
		return closeTime;
	}

	public void setCloseTime (java.util.Date closeTime) {
		this.closeTime = closeTime;
	}

	public com.pelbeno.siiopa.model.User getOpenedBy () {
		return openedBy;
	}

	public void setOpenedBy (com.pelbeno.siiopa.model.User openedBy) {
		this.openedBy = openedBy;
	}

	public com.pelbeno.siiopa.model.User getClosedBy () {
		return closedBy;
	}

	public void setClosedBy (com.pelbeno.siiopa.model.User closedBy) {
		this.closedBy = closedBy;
	}


	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.StoreSession)) return false;
		else {
			com.pelbeno.siiopa.model.StoreSession storeSession = (com.pelbeno.siiopa.model.StoreSession) obj;
			// When either side has no id, only the same instance counts as equal, so two unsaved
			// sessions never match.
			if (null == this.getId() || null == storeSession.getId()) return (this == obj);
			else return (this.getId().equals(storeSession.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Without an id the inherited hash is returned and nothing is cached, so the id-based
			// hash is used once an id is set.
			if (null == this.getId()) return super.hashCode();
			else {
				// The class name, a colon and the id's hash, hashed again; kept until setId clears
				// it.
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	/**
	 * Orders by hash code, not by open time: a session whose hash is smaller than the other's gets
	 * 1, and equal hashes give 0.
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
