/*
 * Base for an ORMLite-mapped tip row. Its annotated fields become columns, with the string id as
 * primary key. The ticket and outlet are held as plain id strings, not foreign objects. equals,
 * hashCode and compareTo all key off the id, and setId clears the cached hash so the three stay
 * consistent once a row gets its id.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;

/**
 * The tips added to a ticket, stored in a row of its own and found by the ticket id.
 */
public abstract class BaseGratuity extends AbstractModel implements Comparable, java.io.Serializable {

	public static String REF = "Gratuity";
	public static String PROP_ID = "id";
	public static String PROP_TICKET_ID = "ticketId";
	public static String PROP_AMOUNT = "amount";
	public static String PROP_OUTLET_ID = "outletId";

	// constructors
	public BaseGratuity () {
		// The initialize hook runs inside this constructor, before any subclass field
		// initializers, so an override must not rely on its own fields being set.
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseGratuity (java.lang.String id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}

	/**
	 * MIN_VALUE marks the hash as not yet computed; setId puts it back so the next hashCode call
	 * rebuilds it from the new id.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.lang.String ticketId;
	@DatabaseField
	private java.lang.Double amount;
	@DatabaseField
	private java.lang.String outletId;

	public java.lang.String getId () {
		return id;
	}

	public void setId (java.lang.String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public java.lang.String getTicketId () {
		return ticketId;
	}

	public void setTicketId (java.lang.String ticketId) {
		this.ticketId = ticketId;
	}

	/**
	 * An unset amount reads as 0.
	 */
	public java.lang.Double getAmount () {
		return amount == null ? Double.valueOf(0.0) : amount;
	}

	public void setAmount (java.lang.Double amount) {
		this.amount = amount;
	}

	public java.lang.String getOutletId () {
		return outletId;
	}

	public void setOutletId (java.lang.String outletId) {
		this.outletId = outletId;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.Gratuity)) return false;
		else {
			com.pelbeno.siiopa.model.Gratuity gratuity = (com.pelbeno.siiopa.model.Gratuity) obj;
			// If either side has no id yet, only the same instance is equal, so two unsaved
			// gratuities never match.
			if (null == this.getId() || null == gratuity.getId()) return (this == obj);
			else return (this.getId().equals(gratuity.getId()));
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
		// Orders by descending hash: when the other object's hash is larger this returns 1.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
