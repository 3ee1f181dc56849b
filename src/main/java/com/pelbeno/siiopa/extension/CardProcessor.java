/*
 * Defines what a gateway's processor does to PosTransaction records. The transaction operations
 * may throw any exception, while cancelTransaction takes no transaction and declares nothing. The
 * receipt method supplies text for printing.
 */
package com.pelbeno.siiopa.extension;

import com.pelbeno.siiopa.model.PosTransaction;

public interface CardProcessor {

	void voidTransaction(PosTransaction transaction) throws Exception;
	
	void captureAuthAmount(PosTransaction transaction) throws Exception;
	
	void refundTransaction(PosTransaction transaction, double amount) throws Exception;
	
	void cancelTransaction();
	
	void chargeAmount(PosTransaction ticket) throws Exception;
	
	void preAuth(PosTransaction ticket) throws Exception;
	
	/**
	 * Return human readable information string about transaction to print on copied
	 * receipt.
	 */
	String getCardInformationForReceipt(PosTransaction transaction);
}
