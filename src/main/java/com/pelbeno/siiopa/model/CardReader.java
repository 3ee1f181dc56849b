/*
 * Lists card entry methods, each with a label that both getType and toString return.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.util.StringUtils;

public enum CardReader {
	SWIPE("Swipe"),
	MANUAL("Manual"),
	EXTERNAL_TERMINAL("External"),
	PAX("PAX"),
	CHIP("CHIP"),
	THIRD_PARTY("ThirdParty"), 
 ;

	private String type;

	private CardReader(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public static CardReader fromString(String s) {
		// Matches the constant name, such as "EXTERNAL_TERMINAL", not the label "External". Empty
		// input gives null, and an unknown name throws IllegalArgumentException.
		if (StringUtils.isEmpty(s)) {
			return null;
		}
		return CardReader.valueOf(s);
	}

	@Override
	public String toString() {
		return type;
	}
}
