/*
 * Ticket kinds with fixed numeric codes, and a lookup that maps a stored code back to a kind.
 */
package com.pelbeno.siiopa.model;

public enum TicketType {
	DEFAULT(0), ONLINE(1), RESERVATION(2);

	private int typeNo;

	private TicketType(int typeNo) {
		this.typeNo = typeNo;
	}

	public int getTypeNo() {
		return typeNo;
	}

	/**
	 * A null or unknown code, for example 7, yields DEFAULT rather than null.
	 */
	public static TicketType getByTypeNo(Integer typeNo) {
		if (typeNo == null)
			return DEFAULT;
		for (TicketType tt : values()) {
			if (tt.typeNo == typeNo)
				return tt;
		}
		return DEFAULT;
	}
}
