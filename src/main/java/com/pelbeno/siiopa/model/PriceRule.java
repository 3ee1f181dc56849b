/*
 * Stores a price rule that links an optional order type and an optional price shift to a price
 * table id, mapped by ORMLite annotations. isApplicable tests the rule against a given order type
 * and shift, and getPriceTableId then yields the table to price from. Identity rests on the id:
 * equals, hashCode and compareTo all read it, and setId clears the cached hash.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;

public class PriceRule extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "PriceRule";
	public static String PROP_ID = "id";
	public static String PROP_ORDER_TYPE_ID = "orderTypeId";
	public static String PROP_PRICE_SHIFT_ID = "priceShiftId";
	public static String PROP_PRICE_TABLE_ID = "priceTableId";

	// constructors
	public PriceRule () {
		initialize();
	}

	public PriceRule (String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	/**
	 * Cached hash where Integer.MIN_VALUE means not yet computed; setId puts it back to that
	 * value.
	 */
	private int hashCode = Integer.MIN_VALUE;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	protected String orderTypeId;
	@DatabaseField
	protected String priceShiftId;
	@DatabaseField
	protected String priceTableId;

	public String getId () {
		return id;
	}

	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public String getPriceTableId () {
		return priceTableId;
	}

	/**
	 * A rule fits when its order type and its price shift are unset or equal to the given ones.
	 */
	public boolean isApplicable (OrderType orderType, PriceShift priceShift) {
		// A null argument only passes a check whose rule field is also null: a rule with
		// orderTypeId null and priceShiftId "S1" fits any order type with a shift of id "S1", but
		// fails when priceShift is null.
		return (orderTypeId == null || (orderType != null && orderTypeId.equals(orderType.getId())))
				&& (priceShiftId == null || (priceShift != null && priceShiftId.equals(priceShift.getId())));
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.PriceRule)) return false;
		else {
			com.pelbeno.siiopa.model.PriceRule priceRule = (com.pelbeno.siiopa.model.PriceRule) obj;
			if (null == this.getId() || null == priceRule.getId()) return (this == obj);
			else return (this.getId().equals(priceRule.getId()));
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
