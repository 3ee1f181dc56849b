/*
 * Discount-item-table record that adds nothing to its base class but constructors, with an Integer
 * id.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseDiscountItemTable;

public class DiscountItemTable extends BaseDiscountItemTable {
	private static final long serialVersionUID = 1L;

	public DiscountItemTable() {
		super();
	}

	public DiscountItemTable(Integer id) {
		super(id);
	}

}
