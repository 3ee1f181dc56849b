/*
 * Cash transaction entity in which only the no-argument constructor runs
 * ServiceUtils.updatePosTransactionUsingClassType; the id-based constructors skip it.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseCashTransaction;
import com.pelbeno.siiopa.service.ServiceUtils;

public class CashTransaction extends BaseCashTransaction {

	private static final long serialVersionUID = 1L;

	public CashTransaction() {
		super();
		ServiceUtils.updatePosTransactionUsingClassType(this);
	}

	public CashTransaction(String id) {
		super(id);
	}

	public CashTransaction(String id, String displayName) {
		super(id, displayName);
	}

}
