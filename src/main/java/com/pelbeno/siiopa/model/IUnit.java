package com.pelbeno.siiopa.model;

/**
 * A unit identified by a code string.
 */
public interface IUnit {

	String getUniqueCode();

}
