/*
 * Custom payment transaction entity. Only the no-argument constructor applies
 * ServiceUtils.updatePosTransactionUsingClassType; the constructors taking an id, name or
 * description do not.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseCustomPaymentTransaction;
import com.pelbeno.siiopa.service.ServiceUtils;

public class CustomPaymentTransaction extends BaseCustomPaymentTransaction {
	private static final long serialVersionUID = 1L;

	public CustomPaymentTransaction() {
		super();
		ServiceUtils.updatePosTransactionUsingClassType(this);
	}

	public CustomPaymentTransaction(String id) {
		super(id);
	}

	public CustomPaymentTransaction(String id, String name, String description) {
		super(id, name, description);
	}
}
