/*
 * Lists, searches and saves cooking instructions through the shared instance from getInstance. A
 * search matches the keyword anywhere in the description. Query errors are logged and returned as
 * null.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.model.CookingInstruction;

import java.sql.SQLException;
import java.util.List;

public class CookingInstructionDAO extends _RootDao {

	public static CookingInstructionDAO instance;

	public CookingInstructionDAO() {}

	public static CookingInstructionDAO getInstance() {
		if (instance == null) {
			instance = new CookingInstructionDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return CookingInstruction.class;
	}

	public List<CookingInstruction> findAllCookingInstructions() {
		return findAll(CookingInstruction.class);
	}

	/**
	 * Wraps the keyword in % wildcards for a SQL LIKE, so "salt" matches "no salt please". An
	 * empty keyword gives "%%", which matches every non-null description. A null keyword becomes
	 * the text "null" through string concatenation.
	 */
	public List<CookingInstruction> findCookingInstructionByDescription(String searchKeyword) {
		try {
			Dao<CookingInstruction, String> dao = getHelper().getDao(CookingInstruction.class);
			QueryBuilder<CookingInstruction, String> q = dao.queryBuilder();
			Where<CookingInstruction, String> where = q.where();

			where.like(CookingInstruction.PROP_DESCRIPTION, "%" + searchKeyword + "%");

			return dao.query(q.prepare());
		} catch (SQLException e) {
			error(e);
			return null;
		}
	}

	public void saveOrUpdateCookingInstruction(CookingInstruction cookingInstruction) throws SQLException {
		createOrUpdate(CookingInstruction.class, cookingInstruction);
	}

}
