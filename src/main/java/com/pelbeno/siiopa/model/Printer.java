package com.pelbeno.siiopa.model;

/**
 * A printer the app prints on. PrintServiceUtil only hands one out as the fallback.
 */
public class Printer {
}
