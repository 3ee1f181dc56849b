/*
 * Base for an ORMLite-mapped unit of measure whose code, name, group id, base-unit flag and
 * conversion rate are columns, with the string id as primary key. The group is held as a plain id
 * string, not a foreign object. A null flag reads as false and a null rate as 0.0. Equality,
 * hashing and ordering follow the id, with the hash cached until setId changes it.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * A unit of measure in a unit group, with its conversion rate to the group's base unit.
 */
public abstract class BaseInventoryUnit extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "InventoryUnit";
	public static String PROP_ID = "id";
	public static String PROP_CODE = "code";
	public static String PROP_NAME = "name";
	public static String PROP_UNIT_GROUP_ID = "unitGroupId";
	public static String PROP_BASE_UNIT = "baseUnit";
	public static String PROP_CONVERSION_RATE = "conversionRate";


	// constructors
	public BaseInventoryUnit () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseInventoryUnit (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	/**
	 * Constructor for required fields
	 */
	public BaseInventoryUnit (java.lang.String code, java.lang.String name) {
		// This constructor leaves id null, so until setId is called equals falls back to identity
		// and hashCode to the superclass hash.
		this.setCode(code);
		this.setName(name);
		initialize();
	}

	protected void initialize () {}


	/**
	 * Cached hash; MIN_VALUE means it must be recomputed from the id on the next call.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.lang.String code;
	@DatabaseField
	private java.lang.String name;
	@DatabaseField
	protected java.lang.String unitGroupId;
	@DatabaseField
	private java.lang.Boolean baseUnit;
	@DatabaseField
	private java.lang.Double conversionRate;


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

	public java.lang.String getCode () {
		return code;
	}

	public void setCode (java.lang.String code) {
		this.code = code;
	}

	public java.lang.String getName () {
		return name;
	}

	public void setName (java.lang.String name) {
		this.name = name;
	}

	public java.lang.String getUnitGroupId () {
		return unitGroupId;
	}

	public void setUnitGroupId (java.lang.String unitGroupId) {
		this.unitGroupId = unitGroupId;
	}

	public java.lang.Boolean isBaseUnit () {
		return baseUnit == null ? Boolean.FALSE : baseUnit;
	}

	public void setBaseUnit (java.lang.Boolean baseUnit) {
		this.baseUnit = baseUnit;
	}

	public java.lang.Double getConversionRate () {
		// A unit with no stored rate reads 0.0, so a quantity of 5 multiplied by the rate gives 0
		// rather than an error.
		return conversionRate == null ? Double.valueOf(0.0) : conversionRate;
	}

	public void setConversionRate (java.lang.Double conversionRate) {
		this.conversionRate = conversionRate;
	}


	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.InventoryUnit)) return false;
		else {
			com.pelbeno.siiopa.model.InventoryUnit inventoryUnit = (com.pelbeno.siiopa.model.InventoryUnit) obj;
			if (null == this.getId() || null == inventoryUnit.getId()) return (this == obj);
			else return (this.getId().equals(inventoryUnit.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				// Mixes in the runtime class name, so another class with the same id hashes apart:
				// for id "7" the string is the class name, a colon, then 55, which is the hash of
				// "7".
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
