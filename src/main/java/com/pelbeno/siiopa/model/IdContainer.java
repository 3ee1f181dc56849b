package com.pelbeno.siiopa.model;

/**
 * Implemented here by Department and InventoryLocation.
 */
public interface IdContainer {
	String getId();
}
