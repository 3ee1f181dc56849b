package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class PriceTable extends AbstractModel {
	public PriceTable() {}
	public PriceTable(String id) {}
	public String getId() { return null; }
}
