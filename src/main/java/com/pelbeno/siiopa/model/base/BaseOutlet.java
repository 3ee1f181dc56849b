/*
 * Base for an ORMLite-mapped outlet whose tax group, address and currency are stored as id
 * strings, beside its name and a free-form extraProperties text column. A separate in-memory
 * properties map sits beside that column. Nothing in this class copies between the map and the
 * column, so setting one leaves the other unchanged. Identity, hashing and ordering follow the
 * string id, with the hash cached until setId changes it.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * A branch of the store, with its address, tax group, currency and JSON properties.
 */
public abstract class BaseOutlet extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "Outlet";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_TAX_GROUP_ID = "taxGroupId";
	public static String PROP_ADDRESS_ID = "addressId";
	public static String PROP_CURRENCY_ID = "currencyId";
	public static String PROP_EXTRA_PROPERTIES = "extraProperties";


	// constructors
	public BaseOutlet () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseOutlet (java.lang.String id) {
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
	private java.lang.String name;
	@DatabaseField
	private java.lang.String taxGroupId;
	@DatabaseField
	private java.lang.String addressId;
	@DatabaseField
	private java.lang.String currencyId;
	/**
	 * Held as a raw string and returned exactly as set, with no parsing here.
	 */
	@DatabaseField
	private java.lang.String extraProperties;
	// not stored in this table
	private java.util.Map<String, String> properties;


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

	public java.lang.String getTaxGroupId () {
		return taxGroupId;
	}

	public void setTaxGroupId (java.lang.String taxGroupId) {
		this.taxGroupId = taxGroupId;
	}

	public java.lang.String getAddressId () {
		return addressId;
	}

	public void setAddressId (java.lang.String addressId) {
		this.addressId = addressId;
	}

	public java.lang.String getCurrencyId () {
		return currencyId;
	}

	public void setCurrencyId (java.lang.String currencyId) {
		this.currencyId = currencyId;
	}

	public java.lang.String getExtraProperties () {
		return extraProperties;
	}

	public void setExtraProperties (java.lang.String extraProperties) {
		this.extraProperties = extraProperties;
	}

	/**
	 * Passing null is allowed; the next getProperties call then replaces it with a new empty map.
	 */
	public void setProperties (java.util.Map<String, String> properties) {
		this.properties = properties;
	}

	/**
	 * Never null: an empty map is created on first use.
	 */
	public java.util.Map<String, String> getProperties () {
		// The created map is kept in the field, so entries a caller adds to the returned map stay
		// on this outlet.
		if (properties == null) properties = new java.util.HashMap<String, String>();
		return properties;
	}



	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.Outlet)) return false;
		else {
			com.pelbeno.siiopa.model.Outlet outlet = (com.pelbeno.siiopa.model.Outlet) obj;
			// Two outlets without ids are equal only when they are the same object.
			if (null == this.getId() || null == outlet.getId()) return (this == obj);
			else return (this.getId().equals(outlet.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Without an id nothing is cached, so the hash can change once an id is assigned;
			// setId also clears a hash computed from an older id.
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
