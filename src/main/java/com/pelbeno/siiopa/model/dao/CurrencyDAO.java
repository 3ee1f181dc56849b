/*
 * Loads all currencies and saves single ones with the inherited findAll and createOrUpdate
 * helpers, through a lazily created shared instance.
 */
package com.pelbeno.siiopa.model.dao;

import com.pelbeno.siiopa.model.Currency;

import java.sql.SQLException;
import java.util.List;

public class CurrencyDAO extends _RootDao {

	public static CurrencyDAO instance;

	public CurrencyDAO() {}

	/**
	 * The first caller creates the single shared instance, and later calls return it.
	 */
	public static CurrencyDAO getInstance() {
		if (instance == null) {
			instance = new CurrencyDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return Currency.class;
	}

	@Override
	public List<Currency> findAll() {
		return findAll(Currency.class);
	}

	public void saveOrUpdateCurrency(Currency currency) throws SQLException {
		createOrUpdate(Currency.class, currency);
	}
}
