/*
 * Concrete subclass of the base drawer-pull void ticket entry that adds no behavior.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseDrawerPullVoidTicketEntry;

public class DrawerPullVoidEntry extends BaseDrawerPullVoidTicketEntry {

	private static final long serialVersionUID = 1L;

}
