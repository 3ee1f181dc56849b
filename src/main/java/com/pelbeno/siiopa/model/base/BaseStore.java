/*
 * Base for an ORMLite-mapped store record with the string id as primary key. Name, three address
 * lines, zip code, telephone, currency name and symbol, default outlet id and a price-includes-tax
 * flag are columns. An Address object and a key/value map sit beside them in memory only, so
 * neither is loaded with the row. Nothing here keeps the Address object in step with the
 * address-line columns. Equality, hashing and ordering follow the id, with the hash cached until
 * setId changes it, and a null tax flag reads as false.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * The store: its name, address, currency and the key/value properties that hold its settings,
 * including the subscription plan.
 */
public abstract class BaseStore extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "Store";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_ADDRESS_LINE1 = "addressLine1";
	public static String PROP_ADDRESS_LINE2 = "addressLine2";
	public static String PROP_ADDRESS_LINE3 = "addressLine3";
	public static String PROP_ZIP_CODE = "zipCode";
	public static String PROP_TELEPHONE = "telephone";
	public static String PROP_CURRENCY_NAME = "currencyName";
	public static String PROP_CURRENCY_SYMBOL = "currencySymbol";
	public static String PROP_DEFAULT_OUTLET_ID = "defaultOutletId";
	/**
	 * Each PROP_ string matches the name of the field it refers to.
	 */
	public static String PROP_ITEM_PRICE_INCLUDES_TAX = "itemPriceIncludesTax";


	// constructors
	public BaseStore () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseStore (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}


	/**
	 * Cached hash; setId restores the MIN_VALUE sentinel so a changed id gives a fresh value.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.lang.String name;
	@DatabaseField
	private java.lang.String addressLine1;
	@DatabaseField
	private java.lang.String addressLine2;
	@DatabaseField
	private java.lang.String addressLine3;
	@DatabaseField
	private java.lang.String zipCode;
	@DatabaseField
	private java.lang.String telephone;
	@DatabaseField
	private java.lang.String currencyName;
	@DatabaseField
	private java.lang.String currencySymbol;
	/**
	 * Holds the default outlet as an id string rather than a foreign reference, so no outlet row
	 * is loaded with the store.
	 */
	@DatabaseField
	private java.lang.String defaultOutletId;
	@DatabaseField
	private java.lang.Boolean itemPriceIncludesTax;
	// not stored in this table
	private com.pelbeno.siiopa.model.Address address;
	/**
	 * Not annotated and not created on demand, so getProperties returns null until setProperties
	 * supplies a map.
	 */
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

	public java.lang.String getAddressLine1 () {
		return addressLine1;
	}

	public void setAddressLine1 (java.lang.String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public java.lang.String getAddressLine2 () {
		return addressLine2;
	}

	public void setAddressLine2 (java.lang.String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public java.lang.String getAddressLine3 () {
		return addressLine3;
	}

	public void setAddressLine3 (java.lang.String addressLine3) {
		this.addressLine3 = addressLine3;
	}

	public java.lang.String getZipCode () {
		return zipCode;
	}

	public void setZipCode (java.lang.String zipCode) {
		this.zipCode = zipCode;
	}

	public java.lang.String getTelephone () {
		return telephone;
	}

	public void setTelephone (java.lang.String telephone) {
		this.telephone = telephone;
	}

	public java.lang.String getCurrencyName () {
		return currencyName;
	}

	public void setCurrencyName (java.lang.String currencyName) {
		this.currencyName = currencyName;
	}

	public java.lang.String getCurrencySymbol () {
		return currencySymbol;
	}

	public void setCurrencySymbol (java.lang.String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public java.lang.String getDefaultOutletId () {
		return defaultOutletId;
	}

	public void setDefaultOutletId (java.lang.String defaultOutletId) {
		this.defaultOutletId = defaultOutletId;
	}

	public java.lang.Boolean isItemPriceIncludesTax () {
		// A null column reads as false, the same as an explicit false.
		return itemPriceIncludesTax == null ? Boolean.FALSE : itemPriceIncludesTax;
	}

	public void setItemPriceIncludesTax (java.lang.Boolean itemPriceIncludesTax) {
		this.itemPriceIncludesTax = itemPriceIncludesTax;
	}

	public com.pelbeno.siiopa.model.Address getAddress () {
		return address;
	}

	public void setAddress (com.pelbeno.siiopa.model.Address address) {
		this.address = address;
	}

	public java.util.Map<String, String> getProperties () {
		// May return null, so callers must check it before reading a setting.
		return properties;
	}

	public void setProperties (java.util.Map<String, String> properties) {
		this.properties = properties;
	}


	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.Store)) return false;
		else {
			com.pelbeno.siiopa.model.Store store = (com.pelbeno.siiopa.model.Store) obj;
			// Two stores with null ids are equal only when they are the same object.
			if (null == this.getId() || null == store.getId()) return (this == obj);
			else return (this.getId().equals(store.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// With no id this returns the superclass hash without caching it, so the value can
			// change once the store gets an id.
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		// Orders by descending hash; two stores with the same hash compare as 0.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
