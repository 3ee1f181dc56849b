package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class PriceShift extends AbstractModel {
	public PriceShift() {}
	public PriceShift(String id) {}
	public String getId() { return null; }
}
