/*
 * Price of a modifier under one multiplier, found by multiplier id;
 * MenuModifier.getPriceForMultiplier scans a list of these. Equality, hashing and ordering rest on
 * the id as in the other models.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class ModifierMultiplierPrice extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "ModifierMultiplierPrice";
	public static String PROP_ID = "id";

	// constructors
	public ModifierMultiplierPrice () {
		initialize();
	}

	public ModifierMultiplierPrice (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	/**
	 * Hash cache; Integer.MIN_VALUE means not computed, and setId resets it.
	 */
	private int hashCode = Integer.MIN_VALUE;

	private String id;

	/**
	 * Matched against Multiplier.getId() by getPriceForMultiplier; a null here never matches.
	 */
	protected String multiplierId;
	protected Double price;

	public String getId () {
		return id;
	}

	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public String getMultiplierId () {
		return multiplierId;
	}

	public Double getPrice () {
		// An unset price reads as 0.0, so a matching entry without a price makes
		// getPriceForMultiplier return 0.0 rather than the modifier's plain price.
		return price == null ? 0.0 : price;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.ModifierMultiplierPrice)) return false;
		else {
			com.pelbeno.siiopa.model.ModifierMultiplierPrice modifierMultiplierPrice = (com.pelbeno.siiopa.model.ModifierMultiplierPrice) obj;
			if (null == this.getId() || null == modifierMultiplierPrice.getId()) return (this == obj);
			else return (this.getId().equals(modifierMultiplierPrice.getId()));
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
