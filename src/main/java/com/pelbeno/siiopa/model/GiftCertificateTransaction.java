/*
 * Gift-certificate transaction model whose no-argument constructor passes the new instance to
 * ServiceUtils.updatePosTransactionUsingClassType. The id-based constructors only delegate to the
 * base class and skip that step.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseGiftCertificateTransaction;
import com.pelbeno.siiopa.service.ServiceUtils;

public class GiftCertificateTransaction extends BaseGiftCertificateTransaction {
	private static final long serialVersionUID = 1L;

	public GiftCertificateTransaction() {
		super();

		ServiceUtils.updatePosTransactionUsingClassType(this);
	}

	public GiftCertificateTransaction(java.lang.String id) {
		super(id);
	}

	/**
	 * Constructor for required fields
	 */
	public GiftCertificateTransaction(java.lang.String id,
			java.lang.String certificateNumber, java.lang.String transactionId) {

		super(id, certificateNumber, transactionId);
	}

}
