/*
 * A stored menu category with a name and a sort order; its equality, hash and ordering follow its
 * id once it has one.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;

public class MenuCategory extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "MenuCategory";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_SORT_ORDER = "sortOrder";

	// constructors
	public MenuCategory () {
		initialize();
	}

	public MenuCategory (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	/**
	 * Cached hash. Integer.MIN_VALUE means it is not computed yet, and setId resets it so a new id
	 * gets a new hash.
	 */
	private int hashCode = Integer.MIN_VALUE;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	protected String name;
	@DatabaseField
	protected Integer sortOrder;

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

	public Integer getSortOrder () {
		// A missing sort order counts as 0.
		return sortOrder == null ? 0 : sortOrder;
	}

	public void setSortOrder (Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.MenuCategory)) return false;
		else {
			com.pelbeno.siiopa.model.MenuCategory menuCategory = (com.pelbeno.siiopa.model.MenuCategory) obj;
			// A category without an id equals only itself; two objects with the same id are equal.
			if (null == this.getId() || null == menuCategory.getId()) return (this == obj);
			else return (this.getId().equals(menuCategory.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Without an id the identity hash is returned and nothing is cached, so the value
			// changes once an id is set.
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		// Orders by hash code: the result is 1 when the argument's hash is larger, and 0 for equal
		// hashes.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
