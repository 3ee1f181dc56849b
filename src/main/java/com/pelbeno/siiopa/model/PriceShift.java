/*
 * Specializes Shift for price shifts, inheriting its stored columns and repeating its id-based
 * equals, hashCode and compareTo.
 */
package com.pelbeno.siiopa.model;

import java.io.Serializable;

public class PriceShift extends Shift implements Comparable, Serializable {
	private static final long serialVersionUID = 1L;

	public static String REF = "PriceShift";
	public static String PROP_ID = "id";

	public PriceShift () {
		initialize();
	}

	/**
	 * Its own hash cache, separate from the private one in Shift; Integer.MIN_VALUE marks it as
	 * unset.
	 */
	private int hashCode = Integer.MIN_VALUE;

	public PriceShift(String id, String name) {
		// Shift's constructor calls initialize, so this path needs no call of its own.
		super(id, name);
	}

	public PriceShift(String id) {
		super(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof PriceShift)) return false;
		else {
			PriceShift priceShift = (PriceShift) obj;
			if (null == this.getId() || null == priceShift.getId()) return (this == obj);
			else return (this.getId().equals(priceShift.getId()));
		}
	}

	@Override
	public int hashCode() {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	@Override
	public int compareTo(Object obj) {
		// Orders by hash with the larger hash first: if obj hashes to 10 and this to 5, the result
		// is 1, so this sorts after obj.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
