package com.pelbeno.siiopa.model;

/**
 * Which tickets a ticket list shows: the open ones or the closed ones.
 */
public enum PaymentStatusFilter {
	OPEN, CLOSED
}
