/*
 * Base for single-entity DAOs: each subclass names its model in getReferenceClass, and the methods
 * here pass that class to the generic helpers of _BaseRootDao. Unlike the inherited
 * findAll(Class), findAll here skips rows flagged deleted and throws on failure instead of
 * returning null. The no-argument constructor takes the application's current context.
 */
package com.pelbeno.siiopa.model.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.base.AbstractModel;

import java.sql.SQLException;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class _RootDao extends _BaseRootDao {

	protected abstract Class getReferenceClass();

	public _RootDao() {
		super(OroApplication.getInstance().getCurrentContext());
	}

	public _RootDao(Context context) {
		super(context);
	}
	
	public List findAll() throws Exception {
		Dao dao = getHelper().getDao(getReferenceClass());
		Where where = dao.queryBuilder().where();
		where.eq("deleted", new Boolean(false));
		return dao.query(where.prepare());
	}
	
	public void saveOrUpdate(AbstractModel model) throws SQLException {
		createOrUpdate(getReferenceClass(), model);
	}
	
	public Object get(Object id) {
		return findById(getReferenceClass(), "id", id);
	}

	public void delete(AbstractModel model) {
		super.delete(getReferenceClass(), model);
	}
	
	

}
