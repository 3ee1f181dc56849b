/*
 * Lists two drawer kinds stored as 0 and 1. fromInt maps a stored number back to its kind and
 * falls back to DRAWER for any other number. getUserDrawerType picks STAFF_BANK for staff-bank
 * users.
 */
package com.pelbeno.siiopa.model;

public enum DrawerType {
	DRAWER(0), STAFF_BANK(1);

	private int typeNumber;

	private DrawerType(int typeNumber) {
		this.typeNumber = typeNumber;
	}

	public int getTypeNumber() {
		return typeNumber;
	}

	public static DrawerType fromInt(int i) {
		for (DrawerType type : DrawerType.values()) {
			if (type.getTypeNumber() == i) {
				return type;
			}
		}
		return DRAWER;
	}

	@Override
	public String toString() {
		return name();
	}

	public static DrawerType getUserDrawerType(User user) {
		return user.isStaffBank() ? STAFF_BANK : DRAWER;
	}
}
