/*
 * Named attribute carrying an extra price and an enabled flag, both kept in this class's own
 * fields and read through null-safe getters.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseAttribute;

public class Attribute extends BaseAttribute {
	private static final long serialVersionUID = 1L;
	private Double extraPrice;
	private Boolean enable;

	public Attribute() {
		super();
	}

	public Attribute(String id) {
		super(id);
	}

	@Override
	public String toString() {
		return super.getName();
	}

	public void setExtraPrice(Double extraPrice) {
		this.extraPrice = extraPrice;
	}

	public Double getExtraPrice() {
		// An unset extra price reads as 0.0, so callers can add it without a null check.
		if (extraPrice == null) {
			return new Double(0);
		}
		return extraPrice;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}

	public Boolean isEnable() {
		// An unset flag reads as disabled.
		if (enable == null) {
			return false;
		}
		return enable;
	}
}
