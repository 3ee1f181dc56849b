/*
 * Marker interface with no members, implemented by the card input processors passed to
 * CardInputListener.
 */
package com.pelbeno.siiopa.ui.views.payment;

public interface CardInputProcessor {
}
