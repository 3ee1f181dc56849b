/*
 * Base ORMLite entity for a seat assignment on a ticket item, with a string id as primary key plus
 * seat id, seat number and member id columns. Identity follows the id alone: equals, a cached
 * hashCode and a hash-ordered compareTo work the same way as in the other base entities, and setId
 * clears the cached hash.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.TicketItemSeat;

import java.io.Serializable;

public abstract class BaseTicketItemSeat implements Comparable, Serializable {

	public static String REF = "TicketItemSeat";
	public static String PROP_ID = "id";
	public static String PROP_SEAT_ID = "seatId";
	public static String PROP_SEAT_NUMBER = "seatNumber";
	public static String PROP_MEMBER_ID = "memberId";

	// primary key
	@DatabaseField(id = true)
	private String id;
	/**
	 * These columns are protected rather than private, so subclasses can read and write them
	 * directly without going through the setters.
	 */
	@DatabaseField
	protected String seatId;
	@DatabaseField
	protected Integer seatNumber;
	@DatabaseField
	protected String memberId;

	private int hashCode = Integer.MIN_VALUE;

	public BaseTicketItemSeat() {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseTicketItemSeat(String id) {
		this.setId(id);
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

	public String getSeatId() {
		return seatId;
	}

	public void setSeatId(String seatId) {
		this.seatId = seatId;
	}

	public Integer getSeatNumber() {
		// A null seat number reads as 0.
		return (seatNumber == null) ? 0 : seatNumber;
	}

	public void setSeatNumber(Integer seatNumber) {
		this.seatNumber = seatNumber;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public boolean equals(Object obj) {
		if (null == obj)
			return false;
		if (!(obj instanceof TicketItemSeat))
			return false;
		else {
			TicketItemSeat mObj = (TicketItemSeat) obj;
			// When either side lacks an id, equality falls back to instance identity.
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
	 * Object.toString prints the class name and the hex of hashCode(), which here is the
	 * id-derived hash once an id is set.
	 */
	public String toString() {
		return super.toString();
	}

}
