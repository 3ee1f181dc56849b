/*
 * Lazily created singleton that loads and saves Terminal records together with their current
 * CashDrawer. Saving writes the drawer first, copies its id onto the terminal, and calls
 * buildExtraProperties before writing the terminal row. Loading fetches the drawer from
 * CashDrawerDAO by the stored id and calls loadProperties. getUnSyncTerminal selects rows whose
 * cloudSynced column is false.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.util.StringUtils;

import java.sql.SQLException;
import java.util.List;

public class TerminalDAO extends _RootDao {

	public static TerminalDAO instance;

	public static TerminalDAO getInstance() {
		if (instance == null) {
			instance = new TerminalDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return Terminal.class;
	}

	public void saveOrUpdateTerminal(Terminal t) throws SQLException {
		saveOrUpdateTerminal(t, false);
	}

	/**
	 * The drawer is saved before the terminal, and its id is copied afterwards, so the terminal
	 * row stores the drawer's id as it stands after that save. isUnSync goes to both flags for the
	 * drawer but only to the first flag for the terminal.
	 */
	public void saveOrUpdateTerminal(Terminal t, boolean isUnSync)
			throws SQLException {
		CashDrawer cashDrawer = t.getCurrentCashDrawer();
		if (cashDrawer != null) {
			createOrUpdate(CashDrawer.class, cashDrawer, isUnSync, isUnSync);
			t.setCurrentCashDrawerId(cashDrawer.getId());
		}
		t.buildExtraProperties();
		createOrUpdate(Terminal.class, t, isUnSync, false);
	}

	/**
	 * When no terminal has this key, it returns a new unsaved Terminal built with -1 rather than
	 * null. In either case, the outlet id is set from the default outlet of the store with id "1",
	 * replacing whatever the row held.
	 */
	public Terminal findTerminalByTerminalKey(String terminalKey) {
		Terminal t = (Terminal) findById(Terminal.class, Terminal.PROP_TERMINAL_KEY,
				terminalKey);
		if (t == null) {
			t = new Terminal(-1);
			t.setOutletId(StoreDAO.getRestaurant().getDefaultOutletId());
			return t;
		}
		if (StringUtils.isNotEmpty(t.getCurrentCashDrawerId())) {
			t.setCurrentCashDrawer(CashDrawerDAO.getInstance().getCashDrawer(
					t.getCurrentCashDrawerId()));
		}
		t.loadProperties();
		t.setOutletId(StoreDAO.getRestaurant().getDefaultOutletId());
		return t;
	}

	/**
	 * Attaches the current drawer only when a drawer id is stored, then loads properties. Returns
	 * null when there is no match or the query fails.
	 */
	public Terminal getTerminal(Integer id) {
		try {
			Dao<Terminal, Integer> dao = getHelper().getDao(Terminal.class);
			List<Terminal> list = dao.queryForEq(Terminal.PROP_ID, id);
			if (list != null && list.size() > 0) {
				Terminal t = list.get(0);
				if (StringUtils.isNotEmpty(t.getCurrentCashDrawerId())) {
					t.setCurrentCashDrawer(CashDrawerDAO.getInstance()
							.getCashDrawer(t.getCurrentCashDrawerId()));
				}
				t.loadProperties();
				return t;
			}
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	public Terminal getTerminalById(Integer terminal_id) {
		return getTerminal(terminal_id);
	}

	/**
	 * Passes the found rows to updateLastUpdateTime before returning them; returns null if the
	 * query fails.
	 */
	public List<Terminal> getUnSyncTerminal() {
		try {
			Dao<Terminal, Integer> dao = getHelper().getDao(Terminal.class);
			QueryBuilder<Terminal, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("cloudSynced", false);
			List<Terminal> list = dao.query(queryBuilder.prepare());
			updateLastUpdateTime(list);
			return list;
		} catch (SQLException e) {
			PosLog.error(getClass(), e);
		}
		return null;
	}
}
