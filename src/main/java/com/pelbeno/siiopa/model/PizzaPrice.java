/*
 * Pizza price entry that also stores size, crust and item ids as ORMLite columns. It can scale the
 * base price by a percentage.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.BasePizzaPrice;

public class PizzaPrice extends BasePizzaPrice {

	private static final long serialVersionUID = 1L;

	public PizzaPrice() {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public PizzaPrice(java.lang.String id) {
		super(id);
	}

	@DatabaseField
	private String sizeId;

	/**
	 * Scales the base price by a percentage: a price of 12.0 at 50 gives 6.0.
	 */
	public Double getPrice(int percentage) {
		return super.getPrice() * percentage / 100.0;
	}

	@DatabaseField
	private String crustId;
	@DatabaseField
	private String itemId;

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}



	public String getSizeId() {
		return sizeId;
	}

	public void setSizeId(String sizeId) {
		this.sizeId = sizeId;
	}

	public String getCrustId() {
		return crustId;
	}

	public void setCrustId(String crustId) {
		this.crustId = crustId;
	}

	

	/**
	 * Copies the size's id into `sizeId`. Passing null leaves the previous id in place.
	 */
	@Override
	public void setSize(MenuItemSize size) {
		super.setSize(size);
		if (size != null) {
			sizeId = size.getId();
		}

	}

	/**
	 * Copies the crust's id into `crustId`. Passing null leaves the previous id in place.
	 */
	@Override
	public void setCrust(PizzaCrust crust) {
		super.setCrust(crust);
		if (crust != null)
			this.crustId = crust.getId();
	}

	
}
