/*
 * Cash drop transaction entity. Only the no-argument constructor calls
 * ServiceUtils.updatePosTransactionUsingClassType, so the constructors that take ids skip that
 * step.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseCashDropTransaction;
import com.pelbeno.siiopa.service.ServiceUtils;

public class CashDropTransaction extends BaseCashDropTransaction {

	private static final long serialVersionUID = 1L;

	public CashDropTransaction() {
		super();
		ServiceUtils.updatePosTransactionUsingClassType(this);
	}

	public CashDropTransaction(String id) {
		super(id);
	}

	public CashDropTransaction(String id, String name, String type) {
		super(id, name, type);
	}
}
