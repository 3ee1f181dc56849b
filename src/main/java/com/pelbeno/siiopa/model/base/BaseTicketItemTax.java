/*
 * Base ORMLite entity for a tax applied to a ticket item, with id, name, rate and tax amount
 * columns. The getters map a null rate or amount to 0. Equality and ordering follow the id as in
 * the other base entities, but here the cached hash is transient and is reset after
 * deserialization.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.TicketItemTax;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public abstract class BaseTicketItemTax implements Comparable, Serializable {

	public static String REF = "TicketItemTax";
	public static String PROP_ID = "id";
	public static String PROP_NAME = "name";
	public static String PROP_RATE = "rate";
	public static String PROP_TAX_AMOUNT = "taxAmount";

	// primary key
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	protected String name;
	@DatabaseField
	protected Double rate;
	@DatabaseField
	protected Double taxAmount;

	/**
	 * The field is transient, so it is not written out when serialized. After reading it would
	 * otherwise be 0, which hashCode would take as an already computed hash.
	 */
	private transient int hashCode = Integer.MIN_VALUE;

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Restores the not-yet-computed marker, so the first hashCode call after deserialization
		// derives the value from the id.
		this.hashCode = Integer.MIN_VALUE;
	}

	public BaseTicketItemTax() {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseTicketItemTax(String id) {
		this.setId(id);
		initialize();
	}

	/**
	 * Both the id and the name are set before initialize runs, as in the single-argument
	 * constructor.
	 */
	public BaseTicketItemTax(String id, String name) {
		this.setId(id);
		this.setName(name);
		initialize();
	}

	protected void initialize() {
	}

	/**
	 * Return the unique identifier of this class
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set the unique identifier of this class
	 * 
	 * @param id
	 *            the new ID
	 */
	public void setId(String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getRate() {
		// A null rate reads as 0.0, so a tax with no rate stored contributes nothing if
		// multiplied.
		return (rate == null) ? 0 : rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public Double getTaxAmount() {
		return (taxAmount == null) ? 0 : taxAmount;
	}

	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public boolean equals(Object obj) {
		if (null == obj)
			return false;
		if (!(obj instanceof TicketItemTax))
			return false;
		else {
			TicketItemTax mObj = (TicketItemTax) obj;
			if (null == this.getId() || null == mObj.getId())
				return (this == obj);
			else
				return (this.getId().equals(mObj.getId()));
		}
	}

	public int hashCode() {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId())
				return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":"
						+ this.getId().hashCode();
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

	/**
	 * Object.toString includes the hex of hashCode(), so the printed form depends on the id.
	 */
	public String toString() {
		return super.toString();
	}

}
