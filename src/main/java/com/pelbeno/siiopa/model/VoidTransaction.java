/*
 * Void record with id, referenced id and reference type, whose transaction type falls back to
 * DEBIT.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseVoidTransaction;
import com.pelbeno.siiopa.util.StringUtils;

public class VoidTransaction extends BaseVoidTransaction {

	private static final long serialVersionUID = 1L;

	public VoidTransaction() {
		super();
	}

	public VoidTransaction(String id) {
		super(id);
	}

    public VoidTransaction(String id, String voidRefId, String refType) {
        super(id, voidRefId, refType);
    }

    /**
     * A null or empty stored type reads as "DEBIT". The default is not written back, so the stored
     * field stays empty.
     */
    @Override
	public String getTransactionType() {
		String type = super.getTransactionType();
		if (StringUtils.isEmpty(type)) {
			type = TransactionType.DEBIT.name();
		}
		return type;
	}
}
