/*
 * Selectable reason for a void, displayed by its reason text.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseVoidReason;

public class VoidReason extends BaseVoidReason {

	private static final long serialVersionUID = 1L;
	public VoidReason() {
		super();
	}
	public VoidReason(String id) {
		super(id);
	}
	
	/**
	 * Shows the reason text, which may be null.
	 */
	public String toString(){
		return this.getReasonText();
	}
}
