package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class PriceRule extends AbstractModel {
	public PriceRule() {}
	public PriceRule(String id) {}
	public String getId() { return null; }
}
