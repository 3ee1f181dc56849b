/*
 * Callback run when a ticket split finishes; extending Serializable makes its implementations
 * serializable.
 */
package com.pelbeno.siiopa.split;

import java.io.Serializable;

public interface TicketSplitListener extends Serializable {
	void ticketSplitFinished();
}
