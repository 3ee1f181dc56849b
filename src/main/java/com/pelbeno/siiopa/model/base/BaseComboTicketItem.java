package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.TicketItem;

public abstract class BaseComboTicketItem extends TicketItem {
}
