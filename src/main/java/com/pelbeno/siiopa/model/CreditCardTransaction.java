/*
 * Credit card transaction entity. Only the no-argument constructor calls
 * ServiceUtils.updatePosTransactionUsingClassType, which the id-based constructors skip.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseCreditCardTransaction;
import com.pelbeno.siiopa.service.ServiceUtils;

public class CreditCardTransaction extends BaseCreditCardTransaction {

	private static final long serialVersionUID = 1L;

	public CreditCardTransaction() {
		super();
		ServiceUtils.updatePosTransactionUsingClassType(this);
	}

	public CreditCardTransaction(String id) {
		super(id);
	}

	public CreditCardTransaction(String id, String type) {
		super(id, type);
	}
}
