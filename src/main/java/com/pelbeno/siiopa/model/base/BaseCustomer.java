/*
 * Maps a customer row for ORMLite: a string primary key, first and last name, three phone numbers,
 * an email and a customer group id, plus lists of delivery addresses and delivery instructions
 * that live only on the object. Every stored field has a plain getter and setter. equals and
 * hashCode use the id when it is set and instance identity otherwise, and the hash stays cached
 * until setId changes it. compareTo orders by that hash.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * A customer (member) of the store, found by name or mobile number.
 */
public abstract class BaseCustomer extends AbstractModel implements Comparable, java.io.Serializable {

	/**
	 * Each PROP_ constant equals the Java field name, which ORMLite also uses as the column name
	 * when the annotation names no column, so these strings can name columns in queries.
	 */
	public static String REF = "Customer";
	public static String PROP_ID = "id";
	public static String PROP_FIRST_NAME = "firstName";
	public static String PROP_LAST_NAME = "lastName";
	public static String PROP_MOBILE_NO = "mobileNo";
	public static String PROP_WORK_PHONE_NO = "workPhoneNo";
	public static String PROP_HOME_PHONE_NO = "homePhoneNo";
	public static String PROP_EMAIL = "email";
	public static String PROP_CUSTOMER_GROUP_ID = "customerGroupId";


	// constructors
	public BaseCustomer () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseCustomer (java.lang.String id) {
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
	private java.lang.String firstName;
	@DatabaseField
	private java.lang.String lastName;
	@DatabaseField
	private java.lang.String mobileNo;
	@DatabaseField
	private java.lang.String workPhoneNo;
	@DatabaseField
	private java.lang.String homePhoneNo;
	@DatabaseField
	private java.lang.String email;
	/**
	 * Only the group's id is stored here, not a CustomerGroup object.
	 */
	@DatabaseField
	private java.lang.String customerGroupId;
	// not stored in this table
	private java.util.List<com.pelbeno.siiopa.model.Address> deliveryAddresses;
	private java.util.List<com.pelbeno.siiopa.model.DeliveryInstruction> deliveryInstructions;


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
		// Clears the cached hash so that the next hashCode call rebuilds it from the new id.
		this.hashCode = Integer.MIN_VALUE;
	}

	public java.lang.String getFirstName () {
		return firstName;
	}

	public void setFirstName (java.lang.String firstName) {
		this.firstName = firstName;
	}

	public java.lang.String getLastName () {
		return lastName;
	}

	public void setLastName (java.lang.String lastName) {
		this.lastName = lastName;
	}

	public java.lang.String getMobileNo () {
		return mobileNo;
	}

	public void setMobileNo (java.lang.String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public java.lang.String getWorkPhoneNo () {
		return workPhoneNo;
	}

	public void setWorkPhoneNo (java.lang.String workPhoneNo) {
		this.workPhoneNo = workPhoneNo;
	}

	public java.lang.String getHomePhoneNo () {
		return homePhoneNo;
	}

	public void setHomePhoneNo (java.lang.String homePhoneNo) {
		this.homePhoneNo = homePhoneNo;
	}

	public java.lang.String getEmail () {
		return email;
	}

	public void setEmail (java.lang.String email) {
		this.email = email;
	}

	public java.lang.String getCustomerGroupId () {
		return customerGroupId;
	}

	public void setCustomerGroupId (java.lang.String customerGroupId) {
		this.customerGroupId = customerGroupId;
	}

	public java.util.List<com.pelbeno.siiopa.model.Address> getDeliveryAddresses () {
		return deliveryAddresses;
	}

	public void setDeliveryAddresses (java.util.List<com.pelbeno.siiopa.model.Address> deliveryAddresses) {
		this.deliveryAddresses = deliveryAddresses;
	}

	public java.util.List<com.pelbeno.siiopa.model.DeliveryInstruction> getDeliveryInstructions () {
		return deliveryInstructions;
	}

	public void setDeliveryInstructions (java.util.List<com.pelbeno.siiopa.model.DeliveryInstruction> deliveryInstructions) {
		this.deliveryInstructions = deliveryInstructions;
	}

	/**
	 * The name shown for the customer. Customer overrides it with first and last name.
	 */
	public java.lang.String getName () {
		return getFirstName();
	}



	public boolean equals (Object obj) {
		if (null == obj) return false;
		// Two customers with the same id are equal even if their other fields differ. If either id
		// is null, only the same instance matches.
		if (!(obj instanceof com.pelbeno.siiopa.model.Customer)) return false;
		else {
			com.pelbeno.siiopa.model.Customer customer = (com.pelbeno.siiopa.model.Customer) obj;
			if (null == this.getId() || null == customer.getId()) return (this == obj);
			else return (this.getId().equals(customer.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				// For example, id "A" has hashCode 65, so the cached value is the hash of the
				// class name followed by ":65".
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	/**
	 * A null argument throws NullPointerException from obj.hashCode(). Otherwise the larger hash
	 * sorts first.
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
