/*
 * Lazily created singleton that reads and writes ShopFloor rows through the inherited _RootDao
 * helpers. Lookup by id takes the first match, listing delegates to findAll, and saving delegates
 * to createOrUpdate, which passes SQLException on to the caller.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.pelbeno.siiopa.model.ShopFloor;

import java.sql.SQLException;
import java.util.List;

public class ShopFloorDAO extends _RootDao {

	public static ShopFloorDAO instance;

	public static ShopFloorDAO getInstance() {
		if (instance == null) {
			instance = new ShopFloorDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return ShopFloor.class;
	}

	/**
	 * Returns null both when no row has the id and when the query throws, after handing the
	 * exception to error.
	 */
	public ShopFloor getShopFloor(String id) {
		try {
			Dao<ShopFloor, String> dao = getHelper().getDao(ShopFloor.class);
			List<ShopFloor> list = dao.queryForEq(ShopFloor.PROP_ID, id);
			if (list == null || list.size() <= 0) {
				return null;
			}
			return list.get(0);

		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	public List<ShopFloor> findAllShopFloors() {
		return findAll(ShopFloor.class);
	}

	public void saveOrUpdateShopFloor(ShopFloor floor) throws SQLException {
		createOrUpdate(ShopFloor.class, floor);
	}

}
