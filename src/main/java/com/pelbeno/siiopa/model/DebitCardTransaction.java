/*
 * Debit card transaction entity. ServiceUtils.updatePosTransactionUsingClassType runs only from
 * the no-argument constructor; the id-based constructors skip it.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseDebitCardTransaction;
import com.pelbeno.siiopa.service.ServiceUtils;

public class DebitCardTransaction extends BaseDebitCardTransaction {

	private static final long serialVersionUID = 1L;

	public DebitCardTransaction() {
		super();
		ServiceUtils.updatePosTransactionUsingClassType(this);
	}

	public DebitCardTransaction(String id) {
		super(id);
	}

	public DebitCardTransaction(String id, String name) {
		super(id, name);
	}
}
