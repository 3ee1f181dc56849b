package com.pelbeno.siiopa.model;

/**
 * Direction of a stock movement. The numbers are stored in InventoryTransaction.type, so keep them
 * stable.
 */
public enum InventoryTransactionType {
	IN(1), OUT(-1);

	private final int type;

	InventoryTransactionType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Null for a number that is neither IN nor OUT.
	 */
	public static InventoryTransactionType fromInt(Integer type) {
		for (InventoryTransactionType t : values()) {
			if (type != null && t.type == type) {
				return t;
			}
		}
		return null;
	}
}
