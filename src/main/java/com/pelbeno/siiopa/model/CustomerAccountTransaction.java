/*
 * Customer account transaction entity. Only the no-argument constructor calls
 * ServiceUtils.updatePosTransactionUsingClassType, so instances built with an id, name or type
 * skip it.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseCustomerAccountTransaction;
import com.pelbeno.siiopa.service.ServiceUtils;

public class CustomerAccountTransaction extends BaseCustomerAccountTransaction {

	private static final long serialVersionUID = 1L;

	public CustomerAccountTransaction() {
		super();
		ServiceUtils.updatePosTransactionUsingClassType(this);
	}

	public CustomerAccountTransaction(String id) {
		super(id);
	}

	public CustomerAccountTransaction(String id, String name, String type) {
		super(id, name, type);
	}

}
