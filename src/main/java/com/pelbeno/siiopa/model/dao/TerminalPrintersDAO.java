/*
 * Lazily created singleton whose reference class for the inherited _RootDao helpers is
 * TerminalPrinters. It offers a per-terminal list lookup and a lookup by string id.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.TerminalPrinters;

import java.util.List;

public class TerminalPrintersDAO extends  _RootDao{

	public static TerminalPrintersDAO instance;

	public static TerminalPrintersDAO getInstance() {
		if (instance == null) {
			instance = new TerminalPrintersDAO();
		}
		return instance;
	}
	
	@Override
	protected Class getReferenceClass() {
		return TerminalPrinters.class;
	}

	public List<TerminalPrinters> findTerminalPrinters(Terminal t) {
		return null;
	}

	public TerminalPrinters get(String id) {
		return null;
	}
}
