package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class PriceTableItem extends AbstractModel {
	public PriceTableItem() {}
	public PriceTableItem(String id) {}
	public String getId() { return null; }
}
