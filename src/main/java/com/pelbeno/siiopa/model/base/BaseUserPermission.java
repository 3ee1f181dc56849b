/*
 * Base ORMLite entity for a user permission whose only column, name, is also its primary key.
 * Equality, the cached hash and hash-based ordering all derive from the name, so setName clears
 * the cached hash the same way setId does in the other base entities.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.UserPermission;

import java.io.Serializable;

public abstract class BaseUserPermission extends AbstractModel
		implements Comparable, Serializable {

	public static String REF = "UserPermission";
	public static String PROP_NAME = "name";

	// primary key
	@DatabaseField(id = true)
	private String name;

	private int hashCode = Integer.MIN_VALUE;

	public BaseUserPermission() {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseUserPermission(String name) {
		this.setName(name);
		initialize();
	}

	protected void initialize() {
	}

	/**
	 * Return the unique identifier of this class
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the unique identifier of this class
	 * 
	 * @param name
	 *            the new name
	 */
	public void setName(String name) {
		this.name = name;
		// Renaming changes the primary key and the hash together; clearing the cache lets the new
		// name take effect on the next hashCode call.
		this.hashCode = Integer.MIN_VALUE;
	}

	public boolean equals(Object obj) {
		if (null == obj)
			return false;
		if (!(obj instanceof UserPermission))
			return false;
		else {
			UserPermission mObj = (UserPermission) obj;
			// Permissions without a name are equal only to themselves.
			if (null == this.getName() || null == mObj.getName())
				return (this == obj);
			else
				return (this.getName().equals(mObj.getName()));
		}
	}

	/**
	 * For example, a permission named "A" hashes the runtime class name followed by ":65". An
	 * unnamed permission returns the identity hash, and nothing is cached.
	 */
	public int hashCode() {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getName())
				return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":"
						+ this.getName().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo(Object obj) {
		if (obj.hashCode() > this.hashCode())
			return 1;
		else if (obj.hashCode() < this.hashCode())
			return -1;
		else
			return 0;
	}

	public String toString() {
		return super.toString();
	}
}
