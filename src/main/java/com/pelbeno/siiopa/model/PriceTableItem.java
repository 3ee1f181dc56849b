/*
 * Stores one entry of a price table, the price of a menu item within the table named by
 * priceTableId, mapped by ORMLite. getPrice never returns null, and identity follows the id with
 * the same equals, hashCode and compareTo scheme as PriceTable.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;

public class PriceTableItem extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "PriceTableItem";
	public static String PROP_ID = "id";
	public static String PROP_PRICE_TABLE_ID = "priceTableId";
	public static String PROP_MENU_ITEM_ID = "menuItemId";
	public static String PROP_PRICE = "price";

	// constructors
	public PriceTableItem () {
		initialize();
	}

	public PriceTableItem (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	@DatabaseField(id = true)
	private String id;

	/**
	 * Refers to a PriceTable by its id; no object link is held.
	 */
	@DatabaseField
	protected String priceTableId;
	@DatabaseField
	protected String menuItemId;
	/**
	 * Boxed so a missing price can stay null in storage; getPrice maps that to 0.0.
	 */
	@DatabaseField
	protected Double price;

	public String getId () {
		return id;
	}

	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public Double getPrice () {
		// A null price reads as 0.0, so callers can do arithmetic without a null check; a stored
		// 0.0 and a missing price look the same.
		return price == null ? 0.0 : price;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.PriceTableItem)) return false;
		else {
			com.pelbeno.siiopa.model.PriceTableItem priceTableItem = (com.pelbeno.siiopa.model.PriceTableItem) obj;
			if (null == this.getId() || null == priceTableItem.getId()) return (this == obj);
			else return (this.getId().equals(priceTableItem.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// No id yet: return the superclass hash without caching it, so a later setId is picked
			// up.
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
