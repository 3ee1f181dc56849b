/*
 * Declares the product name, version and id that every plugin supplies.
 */
package com.pelbeno.siiopa.extension;

public abstract class AbstractFloreantPlugin {

  public abstract String getProductName();
  
  public abstract String getProductVersion();
  
  public abstract String getId();
}
