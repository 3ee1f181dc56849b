package com.pelbeno.siiopa.model;

import java.io.Serializable;

/**
 * One line of a cash drawer's count by denomination. The drawer only keeps a list of them.
 */
public class CashBreakdown implements Serializable {
	private static final long serialVersionUID = 1L;
}
