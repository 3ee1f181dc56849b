/*
 * Maps one ORMLite row that links a menu item id to a discount id, keyed by a database-generated
 * Integer. Equality and hashing follow that key once it exists and fall back to instance identity
 * before the row has one.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

public abstract class BaseDiscountItemTable extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "DiscountItemTable";
	public static String PROP_ID = "id";
	public static String PROP_MENU_ITEM_ID = "menuItemId";
	public static String PROP_DISCOUNT_ID = "discountId";

	// constructors
	public BaseDiscountItemTable () {
		initialize();
	}

	public BaseDiscountItemTable (Integer id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	/**
	 * generatedId = true lets the database assign the key on insert, so a new row has a null id
	 * until it is created.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField
	protected String menuItemId;
	@DatabaseField
	protected String discountId;

	public Integer getId () {
		return id;
	}

	public void setId (Integer id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public void setMenuItemId (String menuItemId) {
		this.menuItemId = menuItemId;
	}

	public String getDiscountId () {
		return discountId;
	}

	public void setDiscountId (String discountId) {
		this.discountId = discountId;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.DiscountItemTable)) return false;
		else {
			com.pelbeno.siiopa.model.DiscountItemTable discountItemTable = (com.pelbeno.siiopa.model.DiscountItemTable) obj;
			if (null == this.getId() || null == discountItemTable.getId()) return (this == obj);
			else return (this.getId().equals(discountItemTable.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				// Integer.hashCode returns the value itself, so id 42 gives the hash of the class
				// name followed by ":42".
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	/**
	 * Ordering is by hash code with the larger first, and a null argument throws.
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
