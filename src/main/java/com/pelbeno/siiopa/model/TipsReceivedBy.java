/*
 * Roles that can be recorded as the receiver of a tip.
 */
package com.pelbeno.siiopa.model;

public enum TipsReceivedBy {
    Driver,Server,Cashier
}
