/*
 * Holds the single data-binding variable id, _all, with value 0.
 */
package com.pelbeno.siiopa;

public class BR {
  public static final int _all = 0;
}
