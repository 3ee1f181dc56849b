package com.pelbeno.siiopa.modifier;

import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;

import java.io.Serializable;

/**
 * The ticket item being built or edited on a selection screen, with its ticket and menu item.
 * Serializable so it can travel in an intent or saved state.
 */
public class ModifierSelectionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Ticket ticket;
    private final TicketItem ticketItem;
    private final MenuItem menuItem;

    public ModifierSelectionModel(Ticket ticket, TicketItem ticketItem, MenuItem menuItem) {
        this.ticket = ticket;
        this.ticketItem = ticketItem;
        this.menuItem = menuItem;
    }

    public TicketItem getTicketItem() {
        return ticketItem;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }
}
