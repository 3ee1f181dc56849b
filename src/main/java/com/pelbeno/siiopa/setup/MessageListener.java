/*
 * Callback that receives the body text of an accepted incoming SMS.
 */
package com.pelbeno.siiopa.setup;

public interface MessageListener {
 void messageReceived(String message);
}
