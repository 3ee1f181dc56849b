/*
 * Model class that only adds constructors to BaseTerminalPrinters and inherits all of its fields.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseTerminalPrinters;

public class TerminalPrinters extends BaseTerminalPrinters {
	private static final long serialVersionUID = 1L;
	
    public TerminalPrinters() {
    }

    public TerminalPrinters(String id) {
		super(id);
    }
}
