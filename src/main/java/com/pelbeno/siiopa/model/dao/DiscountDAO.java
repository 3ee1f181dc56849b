/*
 * Loads, saves and lists discounts. It also keeps the DiscountItemTable rows that link a discount
 * to menu items in step with the discount's menu item id list. saveOrUpdateDiscount stores the
 * discount itself, and saveOrUpdateDiscountItems stores its item links as a separate call.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.model.Discount;
import com.pelbeno.siiopa.model.DiscountItemTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiscountDAO extends _RootDao {

	public static DiscountDAO instance;

	public DiscountDAO() {}

	public static DiscountDAO getInstance() {
		if (instance == null) {
			instance = new DiscountDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return Discount.class;
	}

	/**
	 * Runs the same id lookup as getDiscount and returns the first match, or null when there is
	 * none or on error.
	 */
	public Discount getCoupon(String id) {
		try {
			List<Discount> discounts = getHelper().getDao(Discount.class).queryForEq(Discount.PROP_ID, id);
			if (discounts != null && discounts.size() > 0) {
				return discounts.get(0);
			}
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	public Discount getDiscount(String id) {
		try {
			List<Discount> discounts = getHelper().getDao(Discount.class).queryForEq(Discount.PROP_ID, id);
			if (discounts != null && discounts.size() > 0) {
				return discounts.get(0);
			}
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	/**
	 * With a null or empty id list the method returns before touching the link table, so existing
	 * links are kept rather than cleared.
	 */
	public void saveOrUpdateDiscountItems(Discount discount) {
		List<String> menuItemIds = discount.getMenuItemIds();
		if (menuItemIds == null || menuItemIds.isEmpty()) {
			return;
		}
		try {
			Dao<DiscountItemTable, String> dao = getHelper().getDao(DiscountItemTable.class);
			List<String> existingIds = new ArrayList<>();
			for (String menuItemId : menuItemIds) {
				DiscountItemTable item = new DiscountItemTable();
				item.setMenuItemId(menuItemId);
				item.setDiscountId(discount.getId());
				dao.createOrUpdate(item);
				existingIds.add(menuItemId);
			}

			// Removes this discount's links to items no longer in the list. Stored links A, B and
			// C with a new list A and D end as A and D.
			DeleteBuilder<DiscountItemTable, String> builder = dao.deleteBuilder();
			Where<DiscountItemTable, String> where = builder.where();
			where.eq(DiscountItemTable.PROP_DISCOUNT_ID, discount.getId()).and()
					.notIn(DiscountItemTable.PROP_MENU_ITEM_ID, existingIds);
			builder.delete();
		} catch (SQLException e) {
			error(e);
		}
	}

	public void saveOrUpdateDiscount(Discount discount) throws SQLException {
		createOrUpdate(Discount.class, discount);
	}

	/**
	 * Returns discounts that are not deleted and are enabled, and that either never expire or
	 * expire at or after the current time. Returns null on error.
	 */
	public List<Discount> findAllDiscount(int orderType) {
		try {
			Dao<Discount, String> dao = getHelper().getDao(Discount.class);
			QueryBuilder<Discount, String> qb = dao.queryBuilder();
			Where<Discount, String> where = qb.where();
			where.and(where.eq("deleted", false), where.eq(Discount.PROP_ENABLED, true), where.or(
					where.eq(Discount.PROP_NEVER_EXPIRE, true),
					where.ge(Discount.PROP_EXPIRY_DATE, new Date())));

			return dao.query(qb.prepare());
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

}
