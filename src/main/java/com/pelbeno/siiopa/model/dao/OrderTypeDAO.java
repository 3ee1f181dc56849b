/*
 * Reads and saves order types through ORMLite; listing keeps only enabled, non-deleted types
 * sorted for display, and single lookups go by id. A lazily created shared instance serves all
 * callers.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.model.OrderType;

import java.sql.SQLException;
import java.util.List;

public class OrderTypeDAO extends _RootDao {

	public static OrderTypeDAO instance;

	public OrderTypeDAO() {
	}

	public static OrderTypeDAO getInstance() {
		if (instance == null) {
			instance = new OrderTypeDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return OrderType.class;
	}

	/**
	 * Sorts by sort order, then by name for ties; where.prepare() prepares the whole owning
	 * builder, so both orderBy calls apply. Returns null on SQLException.
	 */
	public List<OrderType> findAllOrderTypes() {
		try {
			Dao dao = getHelper().getDao(OrderType.class);
			QueryBuilder builder = dao.queryBuilder();
			Where where = builder.where();
			where.eq("deleted", new Boolean(false)).and().eq(OrderType.PROP_ENABLED, new Boolean(true));
			builder.orderBy(OrderType.PROP_SORT_ORDER, true);
			builder.orderBy(OrderType.PROP_NAME, true);

			return dao.query(where.prepare());
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	public OrderType getOrderType(String orderTypeId) {

		try {
			List<OrderType> list = getHelper().getDao(OrderType.class).queryForEq(OrderType.PROP_ID, orderTypeId);
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	public void saveOrUpdateOrderType(OrderType orderType) throws SQLException {
		createOrUpdate(OrderType.class, orderType);

	}

	/**
	 * Only delegates to findAllOrderTypes, so it returns null on failure too.
	 */
	public List<OrderType> initializeAndGetOrderTypes() {
		List<OrderType> orderTypes = findAllOrderTypes();
		return orderTypes;
	}
}
