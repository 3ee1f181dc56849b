/*
 * A stateless write-side facade over the model DAOs. Each method fetches a DAO singleton through
 * getInstance() and hands its arguments to one DAO method, so any transaction, validation and
 * persistence rules belong to that DAO. The class holds no fields: the Context taken by one
 * constructor is not stored. Checked exceptions from the DAOs pass straight through to the caller,
 * except where the wrapper declares none.
 */
package com.pelbeno.siiopa.model.util;

import android.content.Context;

import com.pelbeno.siiopa.model.AttendenceHistory;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.CookingInstruction;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.ImageResource;
import com.pelbeno.siiopa.model.InventoryLocation;
import com.pelbeno.siiopa.model.InventoryUnitGroup;
import com.pelbeno.siiopa.model.KitchenTicket;
import com.pelbeno.siiopa.model.Shift;
import com.pelbeno.siiopa.model.ShopFloor;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.dao.CashDrawerDAO;
import com.pelbeno.siiopa.model.dao.CookingInstructionDAO;
import com.pelbeno.siiopa.model.dao.CustomerDAO;
import com.pelbeno.siiopa.model.dao.ImageResourceDAO;
import com.pelbeno.siiopa.model.dao.InventoryLocationDAO;
import com.pelbeno.siiopa.model.dao.InventoryUnitGroupDAO;
import com.pelbeno.siiopa.model.dao.KitchenTicketDAO;
import com.pelbeno.siiopa.model.dao.ShopFloorDAO;
import com.pelbeno.siiopa.model.dao.ShopTableDAO;
import com.pelbeno.siiopa.model.dao.TerminalDAO;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.dao.UserDAO;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;

import java.sql.SQLException;
import java.util.Calendar;

public class DataManager {

	public DataManager() {
	}

	/**
	 * Returns a new instance on every call rather than a shared one. The constructor ignores the
	 * context, so every instance behaves the same.
	 */
	public static DataManager get(Context context) {
		return new DataManager(context);
	}

	/**
	 * Also builds a fresh object on each call, interchangeable with one from get(context).
	 */
	public static DataManager getInstance() {
		return new DataManager();
	}

	public DataManager(Context context) {
	}

	public void saveOrUpdateCashDrawer(CashDrawer cashDrawer)
			throws SQLException {
		CashDrawerDAO.getInstance().saveOrUpdateCashDrawer(cashDrawer);
	}

	public void saveOrUpdateTerminal(Terminal terminal) throws SQLException {
		TerminalDAO.getInstance().saveOrUpdateTerminal(terminal);
	}

	/**
	 * Saves drawer and terminal through a single CashDrawerDAO call instead of the two
	 * single-entity saves above. How the two writes are grouped is decided inside that DAO.
	 */
	public void saveCashDrawerAndTerminal(CashDrawer cashDrawer,
			Terminal terminal) throws SQLException {
		CashDrawerDAO.getInstance().saveCashDrawerAndTerminal(cashDrawer,
				terminal);
	}

	/**
	 * The caller supplies currentDate, so the DAO records the time the caller chose rather than
	 * reading the clock itself. saveClockOut below takes the same four arguments.
	 */
	public void saveClockIn(User user, AttendenceHistory attendenceHistory,
			Shift shift, Calendar currentDate) throws SQLException {
		UserDAO.getInstance().saveClockIn(user, attendenceHistory, shift,
				currentDate);
	}

	/**
	 * Declares Exception rather than SQLException, so callers must handle any failure type the
	 * ticket DAO raises. checkVersion below has the same contract.
	 */
	public void saveOrUpdateTicket(Ticket ticket) throws Exception {
		TicketDAO.getInstance().saveOrUpdateTicket(ticket);
	}

	public void checkVersion(Ticket ticket) throws Exception {
		TicketDAO.getInstance().checkVersion(ticket);
	}

	public void saveOrUpdateShopTable(ShopTable shopTable) throws SQLException {
		ShopTableDAO.getInstance().saveOrUpdateShopTable(shopTable);
	}

	/**
	 * Returns nothing. Matching tables are written into the supplied listModel, which the caller
	 * must create and then read afterwards.
	 */
	public void findAllShopTables(ShopFloor selectedShopFloor,
			PaginatedListModel<ShopTable> listModel) {
		ShopTableDAO.getInstance().findAllShopTables(selectedShopFloor,
				listModel);
	}

	public void saveOrUpdateShopFloor(ShopFloor shopFloor) throws SQLException {
		ShopFloorDAO.getInstance().saveOrUpdateShopFloor(shopFloor);
	}

	public void saveOrUpdateImageResource(ImageResource imageResource)
			throws SQLException {
		ImageResourceDAO.getInstance().saveOrUpdateImageResource(imageResource);
	}

	public void saveOrUpdateCustomer(Customer customer) throws SQLException {
		CustomerDAO customerDAO = CustomerDAO.getInstance();
		customerDAO.saveOrUpdateCustomer(customer);
	}

	public void saveClockOut(User user, AttendenceHistory attendenceHistory,
			Shift shift, Calendar currentDate) throws SQLException {
		UserDAO.getInstance().saveClockOut(user, attendenceHistory, shift,
				currentDate);
	}

	public void saveOrUpdateCookingInstruction(
			CookingInstruction cookingInstruction) throws SQLException {
		CookingInstructionDAO.getInstance().saveOrUpdateCookingInstruction(
				cookingInstruction);
	}

	public void saveOrUpdateInventoryLocation(
			InventoryLocation inventoryLocation) throws SQLException {
		InventoryLocationDAO.getInstance().saveOrUpdateInventoryLocation(
				inventoryLocation);
	}

	/**
	 * Unlike most savers here it declares no checked exception. The reprinted flag is passed to
	 * the DAO unchanged.
	 */
	public void saveOrUpdateKitchenTicket(KitchenTicket kitchenTicket, boolean reprinted) {
		KitchenTicketDAO.getInstance().saveOrUpdateKitchenTicket(kitchenTicket, reprinted);
	}

	/**
	 * Delegates to TerminalDAO.clearData, and the extent of what gets removed is defined there.
	 */
	public void clearData() {
		TerminalDAO terminalDao = TerminalDAO.getInstance();
		terminalDao.clearData();
	}

	public void saveOrUpdateInventoryUnitGroup(InventoryUnitGroup inventoryUnit) throws SQLException {
		InventoryUnitGroupDAO.getInstance().saveOrUpdateInventoryUnitGroup(inventoryUnit);
	}
}
