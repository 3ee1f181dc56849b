/*
 * Carries a discount's id, name, type code, amounts and flags, plus a reference to its Ticket, as
 * a plain bean with no ORMLite annotations. The numeric and flag getters turn null into 0, 0.0 or
 * false, so readers need no null checks, while getId, getDiscountId, getName and getTicket may
 * still return null. Identity follows the id as in the other models: equal ids mean equal, a null
 * id means identity, and the hash is cached until setId changes it.
 */
package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.Ticket;

/**
 * A discount on the whole ticket. It has no table of its own: the ticket keeps its discounts as
 * JSON (Ticket.buildDiscounts) under the PROP_ names below.
 */
public abstract class BaseTicketDiscount extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "TicketDiscount";
	public static String PROP_ID = "id";
	public static String PROP_DISCOUNT_ID = "discountId";
	public static String PROP_NAME = "name";
	public static String PROP_TYPE = "type";
	public static String PROP_AUTO_APPLY = "autoApply";
	public static String PROP_COUPON_QUANTITY = "couponQuantity";
	public static String PROP_MINIMUM_AMOUNT = "minimumAmount";
	public static String PROP_VALUE = "value";
	public static String PROP_TOTAL_DISCOUNT_AMOUNT = "totalDiscountAmount";
	public static String PROP_TICKET = "ticket";

	// constructors
	public BaseTicketDiscount () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseTicketDiscount (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	/**
	 * Cached id-based hash; Integer.MIN_VALUE means it must be recomputed.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	private java.lang.String id;

	// fields
	private java.lang.String discountId;
	private java.lang.String name;
	/**
	 * 0 amount, 1 percentage, 2 reprice, 3 loyalty.
	 */
	private java.lang.Integer type;
	private java.lang.Boolean autoApply;
	private java.lang.Double couponQuantity;
	private java.lang.Double minimumAmount;
	private java.lang.Double value;
	private java.lang.Double totalDiscountAmount;

	private Ticket ticket;

	public java.lang.String getId () {
		return id;
	}

	public void setId (java.lang.String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public java.lang.String getDiscountId () {
		return discountId;
	}

	public void setDiscountId (java.lang.String discountId) {
		this.discountId = discountId;
	}

	public java.lang.String getName () {
		return name;
	}

	public void setName (java.lang.String name) {
		this.name = name;
	}

	public java.lang.Integer getType () {
		// An unset type reads as 0, the first code listed on the field.
		return type == null ? Integer.valueOf(0) : type;
	}

	public void setType (java.lang.Integer type) {
		this.type = type;
	}

	public java.lang.Boolean isAutoApply () {
		return autoApply == null ? Boolean.FALSE : autoApply;
	}

	public void setAutoApply (java.lang.Boolean autoApply) {
		this.autoApply = autoApply;
	}

	public java.lang.Double getCouponQuantity () {
		// Null quantity reads as 0.0; the stored field is left null.
		return couponQuantity == null ? Double.valueOf(0.0) : couponQuantity;
	}

	public void setCouponQuantity (java.lang.Double couponQuantity) {
		this.couponQuantity = couponQuantity;
	}

	public java.lang.Double getMinimumAmount () {
		// Null reads as 0.0, the same default as getValue and getTotalDiscountAmount.
		return minimumAmount == null ? Double.valueOf(0.0) : minimumAmount;
	}

	public void setMinimumAmount (java.lang.Double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public java.lang.Double getValue () {
		return value == null ? Double.valueOf(0.0) : value;
	}

	public void setValue (java.lang.Double value) {
		this.value = value;
	}

	/**
	 * What the discount took off the ticket at the last Ticket.calculatePrice.
	 */
	public java.lang.Double getTotalDiscountAmount () {
		return totalDiscountAmount == null ? Double.valueOf(0.0) : totalDiscountAmount;
	}

	public void setTotalDiscountAmount (java.lang.Double totalDiscountAmount) {
		this.totalDiscountAmount = totalDiscountAmount;
	}

	public Ticket getTicket () {
		return ticket;
	}

	/**
	 * Only stores the reference; the Ticket object itself is not changed.
	 */
	public void setTicket (Ticket ticket) {
		this.ticket = ticket;
	}

	/**
	 * Only TicketDiscount instances compare equal. Two discounts built without ids are equal only
	 * if they are the same object, so copies without ids stay distinct.
	 */
	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.TicketDiscount)) return false;
		else {
			com.pelbeno.siiopa.model.TicketDiscount ticketDiscount = (com.pelbeno.siiopa.model.TicketDiscount) obj;
			if (null == this.getId() || null == ticketDiscount.getId()) return (this == obj);
			else return (this.getId().equals(ticketDiscount.getId()));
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

	/**
	 * Descending by hash: a hash of 2 against an obj hash of 7 returns 1, putting this after obj.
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
