/*
 * Looks up a Gratuity row by ticket id through the ORMLite DAO from the shared helper, using one
 * instance made on the first getInstance call. The lookup returns the first match, or null when
 * there is no match or an SQLException is passed to error.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.Gratuity;

import java.sql.SQLException;
import java.util.List;

public class GratuityDAO extends _RootDao {

	public static GratuityDAO instance;

	public static GratuityDAO getInstance() {
		if (instance == null) {
			instance = new GratuityDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return Gratuity.class;
	}

	public Gratuity getGratuity(String ticketId) {
		try {
			List<Gratuity> userList = getHelper().getDao(Gratuity.class).queryForEq(Gratuity.PROP_TICKET_ID, ticketId);
			if (userList != null && userList.size() > 0) {
				return userList.get(0);
			}
			return null;
		} catch (SQLException e) {
			error(e);
			return null;
		}
	}
		
}
