/*
 * Base for an ORMLite-mapped pizza price in which only the id and the price are columns. The menu
 * item size and the crust are plain in-memory references that ORMLite does not store. A null price
 * reads as 0.0. Equality and hashing follow the id, with the hash cached until setId changes it.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.MenuItemSize;
import com.pelbeno.siiopa.model.PizzaCrust;

public abstract class BasePizzaPrice extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "PizzaPrice";
	public static String PROP_ID = "id";
	public static String PROP_PRICE = "price";

	// constructors
	public BasePizzaPrice () {
		initialize();
	}

	public BasePizzaPrice (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	private int hashCode = Integer.MIN_VALUE;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	protected Double price;
	/**
	 * Neither size nor crust carries a DatabaseField annotation, so loading a row leaves both null
	 * until they are set by hand.
	 */
	protected MenuItemSize size;
	protected PizzaCrust crust;

	public String getId () {
		return id;
	}

	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public Double getPrice () {
		// Unboxes price or autoboxes 0.0, so a stored null and a stored 0.0 both read as 0.0.
		return price == null ? 0.0 : price;
	}

	public void setSize (MenuItemSize size) {
		this.size = size;
	}

	public void setCrust (PizzaCrust crust) {
		this.crust = crust;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.PizzaPrice)) return false;
		else {
			com.pelbeno.siiopa.model.PizzaPrice pizzaPrice = (com.pelbeno.siiopa.model.PizzaPrice) obj;
			if (null == this.getId() || null == pizzaPrice.getId()) return (this == obj);
			else return (this.getId().equals(pizzaPrice.getId()));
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
