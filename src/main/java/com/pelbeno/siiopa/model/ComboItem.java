/*
 * Holds the item id, name and price of one fixed item of a combo, with the full menu item fetched
 * from that id only when needed. setMenuItem copies the id, name and price from a menu item, and
 * getMenuItem loads the item back through MenuItemDAO only while none is held. Equality and hash
 * follow the id once one is set.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;

/**
 * A fixed item of a combo menu item, kept as JSON in the combo item's "comboItems" property.
 */
public class ComboItem extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "ComboItem";
	public static String PROP_ID = "id";

	// constructors
	public ComboItem () {
		initialize();
	}

	public ComboItem (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	/**
	 * Cached hash. Integer.MIN_VALUE means it has not been computed yet, and setId puts it back to
	 * that value.
	 */
	private int hashCode = Integer.MIN_VALUE;

	private String id;

	protected String itemId;
	protected String name;
	protected Double price;

	public String getId () {
		return id;
	}

	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public String getItemId () {
		return itemId;
	}

	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}

	public Double getPrice () {
		return price;
	}

	public void setPrice (Double price) {
		this.price = price;
	}

	/**
	 * Not serialized: only itemId goes into the JSON. Loaded by itemId, without image, when not
	 * held yet.
	 */
	private transient MenuItem menuItem;

	public MenuItem getMenuItem () {
		// The DAO is reached only while no item is held and an itemId exists; if the lookup leaves
		// menuItem null, the next call tries again.
		if (menuItem == null && itemId != null) {
			menuItem = MenuItemDAO.getInstance().getMenuItem(itemId, false);
		}
		return menuItem;
	}

	/**
	 * Takes the item's id, name and price.
	 */
	public void setMenuItem (MenuItem menuItem) {
		this.menuItem = menuItem;
		this.itemId = menuItem == null ? null : menuItem.getId();
		this.name = menuItem == null ? null : menuItem.getName();
		this.price = menuItem == null ? null : menuItem.getPrice();
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.ComboItem)) return false;
		else {
			com.pelbeno.siiopa.model.ComboItem comboItem = (com.pelbeno.siiopa.model.ComboItem) obj;
			// When either side has no id, only the same instance is equal, so two new items
			// without ids never match.
			if (null == this.getId() || null == comboItem.getId()) return (this == obj);
			else return (this.getId().equals(comboItem.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				// For id "a", whose String hash is 97, the hashed text is
				// "com.pelbeno.siiopa.model.ComboItem:97".
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		// Sorting puts larger hash codes first, and equal hash codes compare as 0.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
