/*
 * Base of Attribute: a string id, a name and the AttributeGroup it belongs to, with equality and
 * hashing keyed on the id.
 */
package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.AttributeGroup;

public abstract class BaseAttribute extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "Attribute";
	public static String PROP_ID = "id";

	// constructors
	public BaseAttribute () {
		initialize();
	}

	public BaseAttribute (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	private String id;

	/**
	 * name and group have getters but no setters here, so only subclasses or code in this package
	 * can write them.
	 */
	protected String name;
	protected AttributeGroup group;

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

	public AttributeGroup getGroup () {
		return group;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.Attribute)) return false;
		else {
			com.pelbeno.siiopa.model.Attribute attribute = (com.pelbeno.siiopa.model.Attribute) obj;
			// Ids decide equality; if either side lacks one, only the same instance is equal.
			if (null == this.getId() || null == attribute.getId()) return (this == obj);
			else return (this.getId().equals(attribute.getId()));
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

	/**
	 * Ordering is by hashCode; an attribute without an id compares by its identity hash.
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
