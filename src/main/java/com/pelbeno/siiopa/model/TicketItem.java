package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseTicketItem;

public class TicketItem extends BaseTicketItem implements ITicketItem {
}
