package com.pelbeno.siiopa.combo;

import com.pelbeno.siiopa.model.TicketItem;

/**
 * Callbacks from the combo item list that ask to edit a combo item or to remove it.
 */
public interface ComboItemListener {
    void onEditComboItem(TicketItem ticketItem);

    void remove(TicketItem ticketItem);
}
