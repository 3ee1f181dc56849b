package com.pelbeno.siiopa.model;

/**
 * The printers configured for this terminal.
 */
public class PosPrinters {
}
