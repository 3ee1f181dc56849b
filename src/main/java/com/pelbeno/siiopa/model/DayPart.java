/*
 * Adds constructors to BaseDayPart, taking nothing, an id, or an id and a name.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseDayPart;

public class DayPart extends BaseDayPart {
	private static final long serialVersionUID = 1L;

	public DayPart() {
		super();
	}

	public DayPart(String id) {
		super(id);
	}

	public DayPart(String id, String name) {
		super(id, name);
	}
}
