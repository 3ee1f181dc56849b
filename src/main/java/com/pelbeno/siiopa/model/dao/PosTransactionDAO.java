/*
 * Lists and saves point-of-sale transactions, filtering the list by cash drawer through a private
 * criteria helper, with one lazily created shared instance.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.PosTransaction;

import java.sql.SQLException;
import java.util.List;

public class PosTransactionDAO extends _RootDao {

	public static PosTransactionDAO instance;

	public PosTransactionDAO() {
	}

	public static PosTransactionDAO getInstance() {
		if (instance == null) {
			instance = new PosTransactionDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return PosTransaction.class;
	}

	/**
	 * Returns all transactions recorded against the drawer's id, or null after logging a
	 * SQLException's message; cashDrawer must not be null, since its id is read to build the
	 * filter.
	 */
	public List<PosTransaction> findTransactions(CashDrawer cashDrawer) {
		try {
			Dao dao = getHelper().getDao(PosTransaction.class);
			QueryBuilder builder = dao.queryBuilder();
			updateCriteria(cashDrawer, builder);

			return dao.query(builder.prepare());
		} catch (SQLException e) {
			PosLog.error(getClass(), e.getMessage());
			return null;
		}

	}

	/**
	 * Replaces the builder's where clause with a single equality on the cash drawer id.
	 */
	private void updateCriteria(CashDrawer currentCashDrawer, QueryBuilder<PosTransaction, String> builder) throws SQLException {
		builder.where().eq(PosTransaction.PROP_CASH_DRAWER_ID, currentCashDrawer.getId());
	}

	public void saveOrUpdatePosTransaction(PosTransaction transaction) throws SQLException {
		createOrUpdate(PosTransaction.class, transaction);
	}
}
