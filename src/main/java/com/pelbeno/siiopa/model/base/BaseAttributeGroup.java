/*
 * Base of AttributeGroup: a string id, a name and the list of Attribute objects in the group, with
 * equality and hashing keyed on the id.
 */
package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.Attribute;

import java.util.List;

public abstract class BaseAttributeGroup extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "AttributeGroup";
	public static String PROP_ID = "id";

	// constructors
	public BaseAttributeGroup () {
		initialize();
	}

	public BaseAttributeGroup (String id) {
		this.setId(id);
		initialize();
	}

	/**
	 * Sets id and name before initialize runs, so a subclass initialize sees both.
	 */
	public BaseAttributeGroup (String id, String name) {
		this.setId(id);
		this.setName(name);
		initialize();
	}

	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	private String id;

	protected String name;
	/**
	 * setAttributes stores the list it is given without copying it, and there is no getter here.
	 */
	protected List<Attribute> attributes;

	public String getId () {
		return id;
	}

	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}

	public void setAttributes (List<Attribute> attributes) {
		this.attributes = attributes;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.AttributeGroup)) return false;
		else {
			com.pelbeno.siiopa.model.AttributeGroup attributeGroup = (com.pelbeno.siiopa.model.AttributeGroup) obj;
			// Unless both sides have an id, groups are equal only to themselves.
			if (null == this.getId() || null == attributeGroup.getId()) return (this == obj);
			else return (this.getId().equals(attributeGroup.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Left uncached while id is null, so the hash changes after setId.
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		// The larger hash sorts first; equal hashes give 0 even for different ids.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
