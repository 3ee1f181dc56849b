/*
 * Queries and saves ShopTable rows for floor views through a lazily created singleton.
 * findEnabledShopTables builds one ORMLite where clause that always excludes deleted rows and may
 * narrow by floor; unless AppConfig reports advance floor mode, it also drops rows whose state
 * table type is 10. findShopTables and findAllShopTables sit on top of it, and the latter falls
 * back to floorless tables and fills a PaginatedListModel. getMaxTable reads the highest id among
 * type-10 rows to propose the next table number.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.model.ShopFloor;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.util.POSUtil;

import java.sql.SQLException;
import java.util.List;

public class ShopTableDAO extends _RootDao {

	public static ShopTableDAO instance;

	public static ShopTableDAO getInstance() {
		if (instance == null) {
			instance = new ShopTableDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return ShopTable.class;
	}

	public List<ShopTable> findEnabledShopTables(ShopFloor floor) {
		return findEnabledShopTables(floor, false);
	}

	/**
	 * With ignoreFloor true, only tables with a null floor id are kept and floor is not consulted.
	 * With a null floor and ignoreFloor false, no floor condition is added, so every non-deleted
	 * table passes. Returns null if the query throws.
	 */
	public List<ShopTable> findEnabledShopTables(ShopFloor floor,
			boolean ignoreFloor) {
		try {
			Dao<ShopTable, Integer> dao = getHelper().getDao(ShopTable.class);

			Where<ShopTable, Integer> where = dao.queryBuilder().where();
			where.eq("deleted", new Boolean(false));
			
			// In the floor branch, the deleted clause is pushed first and the or clause second,
			// and and(2) joins those last two. This gives deleted = false AND (floor id = floor OR
			// floor id IS NULL).
			if (ignoreFloor) {
				where.and().isNull(ShopTable.PROP_FLOOR_ID);
			} else if (floor != null) {
				// The floor's tables and those on no floor, as FloorViewActivity shows them.
				where.or(where.eq(ShopTable.PROP_FLOOR_ID, floor.getId()), where.isNull(ShopTable.PROP_FLOOR_ID));
				where.and(2);
			}
			
			// Without advance floor mode, type-10 rows are left out here; getMaxTable looks only
			// at those same rows.
			if (!AppConfig.isAdvanceFloorMode()) {
				where.and().ne(ShopTable.PROP_STATE_TABLE_TYPE, 10);
			}

			List<ShopTable> list = dao.query(where.prepare());

			return list;

		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	public ShopTable getShopTable(Integer id) {
		try {
			Dao<ShopTable, Integer> dao = getHelper().getDao(ShopTable.class);
			List<ShopTable> list = dao.queryForEq(ShopTable.PROP_ID, id);

			if (list == null || list.size() <= 0) {
				return null;
			}

			return list.get(0);

		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	public void saveOrUpdateShopTable(ShopTable table) throws SQLException {
		createOrUpdate(ShopTable.class, table);
	}

	/**
	 * If the floor query gives null or an empty list, it falls back to tables with no floor. Page
	 * size is set to the full row count, so every row lands on one page: 12 tables give numRows 12
	 * and pageSize 12. If both queries fail, setData still receives null.
	 */
	public List<ShopTable> findAllShopTables(ShopFloor floor,
			PaginatedListModel listModel) {
		List<ShopTable> findings = findShopTables(floor);
		if (findings == null || findings.isEmpty()) {
			findings = findEnabledShopTables(null, true);
		}
		if (findings != null) {
			listModel.setNumRows(findings.size());
			listModel.setPageSize(findings.size());
		}
		listModel.setData(findings);
		return findings;
	}

	public List<ShopTable> findShopTables(ShopFloor floor) {
		return findEnabledShopTables(floor);
	}

	/**
	 * Returns one past the highest type-10 id, so a max of 7 gives 8. It returns 1 when the row is
	 * empty, when the parsed value is not above zero, or when anything throws, since every
	 * exception is caught and logged.
	 */
	public int getMaxTable() {
		GenericRawResults<String[]> rawResults;
		try {
			rawResults = getHelper().getDao(ShopTable.class).queryRaw(
					"select max(id) from ShopTable where "
							+ ShopTable.PROP_STATE_TABLE_TYPE + " ==10");
			String[] resultArray = rawResults.getResults().get(0);
			if (resultArray != null && resultArray.length > 0) {
				String result = resultArray[0];
				int tableNo = POSUtil.parseInteger(result);
				if (tableNo > 0) {
					return tableNo + 1;
				}
			}
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}
		return 1;
	}
}
