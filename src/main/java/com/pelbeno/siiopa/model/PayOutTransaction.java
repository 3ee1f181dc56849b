/*
 * Pay-out cash transaction whose transaction type falls back to DEBIT when none is stored.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BasePayOutTransaction;
import com.pelbeno.siiopa.service.ServiceUtils;
import com.pelbeno.siiopa.util.StringUtils;

public class PayOutTransaction extends BasePayOutTransaction {

    /**
     * Only this no-argument constructor passes the new object to
     * `ServiceUtils.updatePosTransactionUsingClassType`. The id-based constructors skip that step.
     */
    public PayOutTransaction() {
        super();
        ServiceUtils.updatePosTransactionUsingClassType(this);
    }

    public PayOutTransaction(String id) {
        super(id);
    }

    public PayOutTransaction(java.lang.String id, java.lang.String terminalId, java.lang.String userId) {
        super(id, terminalId, userId);
    }

    /**
     * An empty stored type reads as `TransactionType.DEBIT`, but the stored value itself is left
     * unchanged.
     */
    @Override
    public String getTransactionType() {
        String transactionType = super.getTransactionType();
        if (StringUtils.isEmpty(transactionType))
            transactionType = TransactionType.DEBIT.name();
        return transactionType;
    }

    private static final long serialVersionUID = 1L;

}
