/*
 * Stores a seat with an id and a seat number as ORMLite columns. It defines no initialize hook, so
 * its constructors only set the id. Equality, hashing and ordering follow that id.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;

/**
 * A numbered seat at a shop table; ticket items name it through TicketItemSeat.
 */
public class ShopSeat extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "ShopSeat";
	public static String PROP_ID = "id";
	public static String PROP_SEAT_NUMBER = "seatNumber";

	// constructors
	public ShopSeat () {
	}

	/**
	 * Constructor for primary key
	 */
	public ShopSeat (String id) {
		this.setId(id);
	}

	/**
	 * Cached hash, reset to Integer.MIN_VALUE whenever setId runs.
	 */
	private int hashCode = Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private String id;

	// fields
	@DatabaseField
	private Integer seatNumber;

	public String getId () {
		return id;
	}

	public void setId (String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public Integer getSeatNumber () {
		// An unset seat number reads as 0, so a seat with no number and seat 0 look alike to
		// callers.
		return seatNumber == null ? 0 : seatNumber;
	}

	public void setSeatNumber (Integer seatNumber) {
		this.seatNumber = seatNumber;
	}

	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof ShopSeat)) return false;
		else {
			ShopSeat shopSeat = (ShopSeat) obj;
			// When either id is null the check falls back to identity, so two fresh seats are
			// distinct.
			if (null == this.getId() || null == shopSeat.getId()) return (this == obj);
			else return (this.getId().equals(shopSeat.getId()));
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
