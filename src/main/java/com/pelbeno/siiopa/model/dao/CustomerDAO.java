/*
 * Looks up, searches, updates and lists customers. Searches, the mobile lookup and the unsynced
 * list skip rows flagged deleted. getCustomer is the id lookup used by both get and GenericDao's
 * customer sync. Query failures are logged and yield null; only saveOrUpdateCustomer lets
 * SQLException reach the caller.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.Customer;

import java.sql.SQLException;
import java.util.List;

public class CustomerDAO extends _RootDao {

	public static CustomerDAO instance;

	public CustomerDAO() {}

	public static CustomerDAO getInstance() {
		if (instance == null) {
			instance = new CustomerDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return Customer.class;
	}

	/**
	 * Returns the first row whose id column equals id, or null when there is none or on error.
	 * This lookup does not filter out deleted rows.
	 */
	public Customer getCustomer(String id) {
		try {
			List<Customer> customers = getHelper().getDao(Customer.class).queryForEq(Customer.PROP_ID, id);
			if (customers != null && customers.size() > 0) {
				return customers.get(0);
			}
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	/**
	 * Matches the keyword anywhere in the first name or the mobile number using LIKE with %
	 * wildcards. The deleted = false condition is combined with these in the order the where chain
	 * builds them.
	 */
	public List<Customer> findCustomerByNameOrMobileNo(String searchKeyword) {
		try {
			Dao<Customer, String> dao = getHelper().getDao(Customer.class);
			QueryBuilder<Customer, String> q = dao.queryBuilder();
			Where<Customer, String> where = q.where();

			where.like(Customer.PROP_FIRST_NAME, "%" + searchKeyword + "%").or()
					.like(Customer.PROP_MOBILE_NO, "%" + searchKeyword + "%").and().eq("deleted", false);

			return dao.query(q.prepare());
		} catch (SQLException e) {
			error(e);
			return null;
		}
	}

	public void saveOrUpdateCustomer(Customer customer) throws SQLException {
		createOrUpdate(Customer.class, customer);
	}

	/**
	 * Writes only first name, last name, home phone and email to the row with the customer's id.
	 * Every other column, including the mobile number, keeps its stored value. Errors are logged,
	 * not thrown, so callers cannot tell whether the update happened.
	 */
	public void updateCustomer(Customer customer) {
		try {
			Dao<Customer, String> dao = getHelper().getDao(Customer.class);

			UpdateBuilder<Customer, String> udb = dao.updateBuilder();
			udb.where().eq(Customer.PROP_ID, customer.getId());
			udb.updateColumnValue(Customer.PROP_FIRST_NAME, customer.getFirstName());
			udb.updateColumnValue(Customer.PROP_LAST_NAME, customer.getLastName());
			udb.updateColumnValue(Customer.PROP_HOME_PHONE_NO, customer.getHomePhoneNo());
			udb.updateColumnValue(Customer.PROP_EMAIL, customer.getEmail());

			udb.update();
		} catch (SQLException e) {
			error(e);
		}
	}

	/**
	 * Returns an id only when exactly one non-deleted customer has this mobile number. Zero
	 * matches and duplicates both give null. Only the id column is selected.
	 */
	public String findCustomerByMobileNo(String mobileNo) {
		try {
			Dao<Customer, String> dao = getHelper().getDao(Customer.class);
			QueryBuilder<Customer, String> q = dao.queryBuilder().selectColumns(Customer.PROP_ID);
			Where<Customer, String> where = q.where();

			where.eq(Customer.PROP_MOBILE_NO, mobileNo).and().eq("deleted", false);

			List<Customer> customers = dao.query(q.prepare());
			if (customers.size() > 1 || customers.size() <= 0)
				return null;
			return customers.get(0).getId();
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}
	
	public List<Customer> findAllCustomers() {
		return findEnabled(Customer.class);
	}

	public Customer get(String id) {
		return getCustomer(id);
	}
	
	/**
	 * Unlike the attendance and cash drawer lists, unsynced customers exclude deleted ones.
	 * Results pass through updateLastUpdateTime before they are returned, and null means a query
	 * error.
	 */
	public List<Customer> getUnSyncCustomer() {
		List<Customer> list;
		try {
			Dao<Customer, Integer> dao = getHelper().getDao(Customer.class);
			QueryBuilder<Customer, Integer> qb = dao.queryBuilder();

			Where<Customer, Integer> where = qb.where();
			where.eq("cloudSynced", false).and().eq("deleted", false);
			list = dao.query(qb.prepare());
			updateLastUpdateTime(list);
		} catch (SQLException e) {
			PosLog.error(getClass(), e);
			return null;
		}

		return list;
	}

}
