package com.pelbeno.siiopa.model;

/**
 * A named group of printers that ticket items are sent to.
 */
public class PrinterGroup {
}
