/*
 * Maps a link row through ORMLite with a database-generated Integer id and two foreign columns,
 * user_type_id and user_permission_id, pointing at a UserType and a UserPermission. The pair
 * constructor leaves the id null until the database assigns it on create. Until then equals is
 * identity and hashCode is the identity hash, and the hash changes once the id arrives.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * Link row granting one permission to one user type. UserDAO finds the rows of a type by the
 * user_type_id column.
 */
public abstract class BaseUserWithPermission extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "UserWithPermission";
	public static String PROP_ID = "id";
	public static String PROP_USER_TYPE = "userType";
	public static String PROP_USER_PERMISSION = "userPermission";


	// constructors
	public BaseUserWithPermission () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseUserWithPermission (java.lang.Integer id) {
		this.setId(id);
		initialize();
	}

	/**
	 * Constructor for required fields
	 */
	public BaseUserWithPermission (com.pelbeno.siiopa.model.UserType userType, com.pelbeno.siiopa.model.UserPermission userPermission) {
		this.setUserType(userType);
		this.setUserPermission(userPermission);
		initialize();
	}

	protected void initialize () {}


	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(generatedId = true)
	private java.lang.Integer id;

	// fields
	@DatabaseField(foreign = true, columnName = "user_type_id")
	private com.pelbeno.siiopa.model.UserType userType;
	/**
	 * Like the user type field above, foreign = true stores only the referenced object's id, here
	 * in user_permission_id, so a loaded row holds a permission object with just its id filled in.
	 * The PROP_ constants name the Java fields, not these columns.
	 */
	@DatabaseField(foreign = true, columnName = "user_permission_id")
	private com.pelbeno.siiopa.model.UserPermission userPermission;


	/**
	 * Return the unique identifier of this class
	 */
	public java.lang.Integer getId () {
		return id;
	}

	/**
	 * Set the unique identifier of this class
	 * @param id the new ID
	 */
	public void setId (java.lang.Integer id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public com.pelbeno.siiopa.model.UserType getUserType () {
		return userType;
	}

	public void setUserType (com.pelbeno.siiopa.model.UserType userType) {
		this.userType = userType;
	}

	public com.pelbeno.siiopa.model.UserPermission getUserPermission () {
		return userPermission;
	}

	public void setUserPermission (com.pelbeno.siiopa.model.UserPermission userPermission) {
		this.userPermission = userPermission;
	}


	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.UserWithPermission)) return false;
		else {
			com.pelbeno.siiopa.model.UserWithPermission userWithPermission = (com.pelbeno.siiopa.model.UserWithPermission) obj;
			if (null == this.getId() || null == userWithPermission.getId()) return (this == obj);
			else return (this.getId().equals(userWithPermission.getId()));
		}
	}

	/**
	 * Example: id 12 has Integer hash 12, so the cached value is the hash of the runtime class
	 * name plus ":12".
	 */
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
