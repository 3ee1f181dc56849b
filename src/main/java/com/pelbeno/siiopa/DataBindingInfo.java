/*
 * Empty public class with no fields or methods.
 */
package com.pelbeno.siiopa;

public class DataBindingInfo {
}
