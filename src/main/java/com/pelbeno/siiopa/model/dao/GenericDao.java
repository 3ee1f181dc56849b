/*
 * Marks records of several entity types as cloud-synced by id. Each method loads each id through
 * that entity's own DAO, sets the cloudSynced flag to true and writes the record back with
 * createOrUpdate. No reference class is bound, and get returns a new instance on every call. A
 * null or empty id list does nothing and ids that load as null are skipped. An exception is logged
 * and stops the remaining ids, while earlier writes stay.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.AttendenceHistory;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.KitchenTicket;
import com.pelbeno.siiopa.model.Outlet;
import com.pelbeno.siiopa.model.ShopTableStatus;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.VoidItem;

import java.util.List;

public class GenericDao extends _RootDao {

	public static GenericDao get() {
		return new GenericDao();
	}

	@Override
	protected Class getReferenceClass() {
		return null;
	}

	/**
	 * Ticket ids are loaded through TicketDAO.getTicket.
	 */
	public void updateSyncProperty(List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		try {
			Dao<Ticket, String> dao = getDao(Ticket.class);
			// Each id costs one read and one write, so N ids mean 2N database calls.
			for (String id : ids) {
				Ticket t = TicketDAO.getInstance().getTicket(id);
				if (t == null)
					continue;
				t.setCloudSynced(true);
				dao.createOrUpdate(t);
			}
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}

	}

	/**
	 * CashDrawerDAO.getCashDrawer logs its own SQL errors and returns null, so a failed read here
	 * only skips that id and does not end the loop.
	 */
	public void updateCashDrawerSyncProperty(List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		try {
			Dao<CashDrawer, String> dao = getDao(CashDrawer.class);
			for (String id : ids) {
				CashDrawer cd = CashDrawerDAO.getInstance().getCashDrawer(id);
				if (cd == null)
					continue;
				cd.setCloudSynced(true);
				dao.createOrUpdate(cd);
			}
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}
	}

	/**
	 * Table status ids are Integers, unlike the String ids of the other methods, to match
	 * ShopTableStatusDAO.getShopTableStatus.
	 */
	public void updateTableSyncProperty(List<Integer> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		try {
			Dao<ShopTableStatus, Integer> dao = getDao(ShopTableStatus.class);
			for (Integer id : ids) {
				ShopTableStatus shopTableStatus = ShopTableStatusDAO.getInstance().getShopTableStatus(id);
				if (shopTableStatus == null)
					continue;
				shopTableStatus.setCloudSynced(true);
				dao.createOrUpdate(shopTableStatus);
			}
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}

	}

	public void updateVoidSyncProperty(List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		try {
			Dao<VoidItem, String> dao = getDao(VoidItem.class);
			for (String id : ids) {
				VoidItem voidItem = VoidItemDAO.getInstance().getVoidItem(id);
				if (voidItem == null)
					continue;
				voidItem.setCloudSynced(true);
				dao.createOrUpdate(voidItem);
			}
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}

	}

	public void updateAttendanceHistorySyncProperty(List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		try {
			Dao<AttendenceHistory, String> dao = getDao(AttendenceHistory.class);
			for (String id : ids) {
				AttendenceHistory att = AttedanceHistoryDAO.getInstance().getAttendanceHistory(id);
				if (att == null)
					continue;
				att.setCloudSynced(true);
				dao.createOrUpdate(att);
			}
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}

	}

	public void updateUserSyncProperty(List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		try {
			Dao<User, String> dao = getDao(User.class);
			for (String id : ids) {
				User user = UserDAO.getInstance().getUser(id);
				if (user == null)
					continue;
				user.setCloudSynced(true);
				dao.createOrUpdate(user);
			}
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}

	}

	public void updateKitchenTicketSyncProperty(List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		try {
			Dao<KitchenTicket, String> dao = getDao(KitchenTicket.class);
			for (String id : ids) {
				KitchenTicket kt = KitchenTicketDAO.getInstance().getKitchenTicket(id);
				if (kt == null)
					continue;
				kt.setCloudSynced(true);
				dao.createOrUpdate(kt);
			}
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}

	}

	public void updateOutletSyncProperty(List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		try {
			Dao<Outlet, String> dao = getDao(Outlet.class);
			for (String id : ids) {
				Outlet outlet = OutletDAO.getInstance().getOutlet(id);
				if (outlet == null)
					continue;
				outlet.setCloudSynced(true);
				dao.createOrUpdate(outlet);
			}
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}

	}
	
	/**
	 * Customers are loaded with getCustomer, which does not filter out deleted rows, so deleted
	 * customers in the list are marked synced too.
	 */
	public void updateCustomerSyncProperty(List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		try {
			Dao<Customer, String> dao = getDao(Customer.class);
			for (String id : ids) {
				Customer cust = CustomerDAO.getInstance().getCustomer(id);
				if (cust == null)
					continue;
				cust.setCloudSynced(true);
				dao.createOrUpdate(cust);
			}
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}

	}
	
}
