package com.pelbeno.siiopa.model;

/**
 * State of a shop table: free, seated (has open tickets) or taken out of use.
 */
public enum TableStatus {
	Available, Seat, Disable
}
