/*
 * Loads inventory transactions for one ticket or several tickets and attaches each one's MenuItem,
 * fetched through MenuItemDAO. Callers therefore get transactions with their menu items filled in.
 * An SQLException is passed to error and yields null.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.InventoryTransaction;

import java.sql.SQLException;
import java.util.List;

public class InventoryTransactionDAO extends _RootDao {
	public static InventoryTransactionDAO instance;

	public static InventoryTransactionDAO getInstance() {
		if (instance == null) {
			instance = new InventoryTransactionDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return InventoryTransaction.class;
	}

	/**
	 * Uses a single IN query on ticket id. Each menu item is fetched with the extra false
	 * argument, while the single-ticket variant uses the one-argument getMenuItem.
	 */
	public List<InventoryTransaction> getInventoryTransactionByTicketIds(List<String> ticketIds) {
		try {
			List<InventoryTransaction> its = getHelper().getDao(InventoryTransaction.class).queryBuilder().where().in(InventoryTransaction.PROP_TICKET_ID, ticketIds).query();
			if (its != null && its.size() > 0) {
				for (InventoryTransaction it : its) {
					it.setMenuItem(MenuItemDAO.getInstance().getMenuItem(it.getMenuItemId(), false));
				}
			}
			return its;
		} catch (SQLException e) {
			error(e);
			return null;
		}
	}

	/**
	 * An empty result comes back as an empty list; null only signals an SQLException.
	 */
	public List<InventoryTransaction> getInventoryTransactionByTicketId(String ticketId) {
		try {
			List<InventoryTransaction> itList = getHelper().getDao(InventoryTransaction.class).queryForEq(InventoryTransaction.PROP_TICKET_ID, ticketId);
			if (itList != null && itList.size() > 0) {
				for (InventoryTransaction it : itList) {
					it.setMenuItem(MenuItemDAO.getInstance().getMenuItem(it.getMenuItemId()));
				}
			}
			return itList;
		} catch (SQLException e) {
			error(e);
			return null;
		}
	}

}
