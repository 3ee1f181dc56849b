/*
 * Single-method callback that receives a selected ticket row of any kind.
 */
package com.pelbeno.siiopa.ui.views.order;

import com.pelbeno.siiopa.model.ITicketItem;

public interface ITicketItemSelectionListener {
	public void itemSelected(ITicketItem item);
}
