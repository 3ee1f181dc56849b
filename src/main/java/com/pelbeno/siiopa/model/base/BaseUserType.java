package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * A role (cashier, manager, ...) and the permissions it grants.
 */
public abstract class BaseUserType extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "UserType";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";


	// constructors
	public BaseUserType () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseUserType (java.lang.String id) {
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
	// not stored in this table
	private java.util.Set<com.pelbeno.siiopa.model.UserPermission> permissions;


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

	public java.util.Set<com.pelbeno.siiopa.model.UserPermission> getPermissions () {
		return permissions;
	}

	public void setPermissions (java.util.Set<com.pelbeno.siiopa.model.UserPermission> permissions) {
		this.permissions = permissions;
	}

	/**
	 * Permissions of the user type with the given id. UserType loads and keeps them.
	 */
	public java.util.Set<com.pelbeno.siiopa.model.UserPermission> getUserPermissions (java.lang.String id) {
		return getPermissions();
	}

	public void setPermissions (java.util.ArrayList<com.pelbeno.siiopa.model.UserPermission> permissions) {
		setPermissions(permissions == null ? null : new java.util.HashSet<com.pelbeno.siiopa.model.UserPermission>(permissions));
	}



	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.UserType)) return false;
		else {
			com.pelbeno.siiopa.model.UserType userType = (com.pelbeno.siiopa.model.UserType) obj;
			if (null == this.getId() || null == userType.getId()) return (this == obj);
			else return (this.getId().equals(userType.getId()));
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
