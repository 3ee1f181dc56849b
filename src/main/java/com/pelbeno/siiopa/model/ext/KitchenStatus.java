/*
 * Status constants with a lookup, fromString, that returns the constant whose name matches exactly
 * and case-sensitively; null or unmatched text such as "bump" gives UNKNOWN.
 */
package com.pelbeno.siiopa.model.ext;

public enum KitchenStatus {
	BUMP,
	WAITING,
	NOT_SENT,
	VOID,
	DISPATCHED,
	UNKNOWN;
	
	public static KitchenStatus fromString(String name) {
		KitchenStatus[] values = values();
		for (KitchenStatus status : values) {
			if(status.name().equals(name)) {
				return status;
			}
		}
		return UNKNOWN;
	}
}
