/*
 * Direction of a money transaction; VoidTransaction reports a missing type as DEBIT.
 */
package com.pelbeno.siiopa.model;

public enum TransactionType {
	DEBIT, CREDIT
}
