/*
 * Stores a sales area with an id and a name as ORMLite columns. The name can change freely, while
 * the id alone drives equals, hashCode and compareTo, and setId clears the cached hash so it is
 * rebuilt from the new id.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;

/**
 * An area of the outlet (dining room, bar, ...) a terminal serves.
 */
public class SalesArea extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "SalesArea";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";


	// constructors
	public SalesArea () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public SalesArea (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}


	/**
	 * Integer.MIN_VALUE marks the hash as not computed; if a real hash ever equals it, hashCode
	 * simply recomputes it on each call.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.lang.String name;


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


	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.SalesArea)) return false;
		else {
			com.pelbeno.siiopa.model.SalesArea salesArea = (com.pelbeno.siiopa.model.SalesArea) obj;
			// Areas with the same id are equal even when their names differ; without ids, only the
			// same object matches.
			if (null == this.getId() || null == salesArea.getId()) return (this == obj);
			else return (this.getId().equals(salesArea.getId()));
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
		// A null argument throws NullPointerException, since obj.hashCode() is called first.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
