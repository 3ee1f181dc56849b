package com.pelbeno.siiopa.model.base;

import java.io.Serializable;

/**
 * A voided ticket as listed on a drawer pull report.
 */
public abstract class BaseDrawerPullVoidTicketEntry implements Serializable {

	public static String REF = "DrawerPullVoidTicketEntry";
}
