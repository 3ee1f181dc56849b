package com.pelbeno.siiopa.model;

import java.util.List;

/**
 * Plain holder for a floor's table statuses; the list is stored and returned as given.
 */
public class FloorStatus {
	private List<ShopTableStatus> tables;

	public List<ShopTableStatus> getTables() {
		return tables;
	}

	public void setTables(List<ShopTableStatus> tables) {
		this.tables = tables;
	}
}
