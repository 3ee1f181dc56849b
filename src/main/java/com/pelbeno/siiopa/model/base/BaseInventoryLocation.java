/*
 * Base for an ORMLite-mapped stock location that can form a tree. The parent is a foreign
 * reference stored by id, while the list of children is held only in memory and never written to
 * this table. Two flags mark a location as a default in or out location, and each reads false when
 * unset. Identity goes by the string id, with the hash cached until setId changes it, and
 * compareTo orders by that hash.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * A stock location. The default in and out locations receive and issue the stock that sales move.
 */
public abstract class BaseInventoryLocation extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "InventoryLocation";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_DEFAULT_IN_LOCATION = "defaultInLocation";
	public static String PROP_DEFAULT_OUT_LOCATION = "defaultOutLocation";
	public static String PROP_PARENT_LOCATION = "parentLocation";


	// constructors
	public BaseInventoryLocation () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseInventoryLocation (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	/**
	 * Constructor for required fields
	 */
	public BaseInventoryLocation (java.lang.String id, java.lang.String name) {
		// Sets the id and name before initialize runs, so an override of initialize already sees
		// both.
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
	private java.lang.Boolean defaultInLocation;
	@DatabaseField
	private java.lang.Boolean defaultOutLocation;
	/**
	 * As an ORMLite foreign field only the parent's id is stored; after a plain query the loaded
	 * parent carries its id while its other fields stay unset unless it is refreshed.
	 */
	@DatabaseField(foreign = true)
	private com.pelbeno.siiopa.model.InventoryLocation parentLocation;
	// not stored in this table
	private java.util.List<com.pelbeno.siiopa.model.InventoryLocation> children;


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

	public java.lang.Boolean isDefaultInLocation () {
		// A null column reads as false, the same as an explicit false.
		return defaultInLocation == null ? Boolean.FALSE : defaultInLocation;
	}

	public void setDefaultInLocation (java.lang.Boolean defaultInLocation) {
		this.defaultInLocation = defaultInLocation;
	}

	public java.lang.Boolean isDefaultOutLocation () {
		return defaultOutLocation == null ? Boolean.FALSE : defaultOutLocation;
	}

	public void setDefaultOutLocation (java.lang.Boolean defaultOutLocation) {
		this.defaultOutLocation = defaultOutLocation;
	}

	public com.pelbeno.siiopa.model.InventoryLocation getParentLocation () {
		return parentLocation;
	}

	public void setParentLocation (com.pelbeno.siiopa.model.InventoryLocation parentLocation) {
		this.parentLocation = parentLocation;
	}

	/**
	 * Returns the list exactly as set, which is null until setChildren is called; loading this row
	 * does not fill it.
	 */
	public java.util.List<com.pelbeno.siiopa.model.InventoryLocation> getChildren () {
		return children;
	}

	public void setChildren (java.util.List<com.pelbeno.siiopa.model.InventoryLocation> children) {
		this.children = children;
	}


	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.InventoryLocation)) return false;
		else {
			com.pelbeno.siiopa.model.InventoryLocation inventoryLocation = (com.pelbeno.siiopa.model.InventoryLocation) obj;
			if (null == this.getId() || null == inventoryLocation.getId()) return (this == obj);
			else return (this.getId().equals(inventoryLocation.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Without an id the superclass hash is returned and not cached, so a location put in a
			// hash set before it gets an id will hash differently afterwards.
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
