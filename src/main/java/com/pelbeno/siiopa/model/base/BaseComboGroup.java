/*
 * Holds a combo group: a name, a minimum and maximum quantity and a list of menu items, keyed by a
 * string id. Identity rests on the id: equals and hashCode use it when it is set and fall back to
 * instance identity otherwise, and compareTo orders by hash code. None of its fields carry ORMLite
 * annotations here.
 */
package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseComboGroup extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "ComboGroup";
	public static String PROP_ID = "id";

	// constructors
	public BaseComboGroup () {
		initialize();
	}

	public BaseComboGroup (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	/**
	 * Cached hash. Integer.MIN_VALUE means not yet computed, and setId puts it back so that a new
	 * id gets a new hash.
	 */
	private int hashCode = Integer.MIN_VALUE;

	private String id;

	protected String name;
	protected Integer minQuantity;
	protected Integer maxQuantity;
	protected List<MenuItem> items;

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

	/**
	 * A null minimum reads as 0, so callers can unbox the result without a null check; the maximum
	 * below works the same way.
	 */
	public Integer getMinQuantity () {
		return minQuantity == null ? 0 : minQuantity;
	}

	public Integer getMaxQuantity () {
		return maxQuantity == null ? 0 : maxQuantity;
	}

	public List<MenuItem> getItems () {
		return items;
	}

	public void setItems (List<MenuItem> items) {
		this.items = items;
	}

	/**
	 * Creates the list on the first add, so items can be added to a group whose list was never
	 * set.
	 */
	public void addToitems (MenuItem item) {
		if (null == getItems()) setItems(new ArrayList<MenuItem>());
		getItems().add(item);
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.ComboGroup)) return false;
		else {
			com.pelbeno.siiopa.model.ComboGroup comboGroup = (com.pelbeno.siiopa.model.ComboGroup) obj;
			if (null == this.getId() || null == comboGroup.getId()) return (this == obj);
			else return (this.getId().equals(comboGroup.getId()));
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
