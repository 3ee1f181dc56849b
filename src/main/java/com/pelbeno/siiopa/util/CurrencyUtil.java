package com.pelbeno.siiopa.util;

import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Currency;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.dao.CurrencyDAO;

import java.util.List;

/**
 * The store's currency: its symbol for showing amounts, and the matching Currency row (the main
 * currency) for tolerance and code.
 */
public class CurrencyUtil {

    private static final String DEFAULT_CURRENCY_SYMBOL = "$";

    private static Currency mainCurrency;
    private static boolean populated;

    /**
     * Finds the main currency again: the stored currency whose name or code equals the store's
     * currency name, ignoring case. It stays null when none matches.
     */
    public static void populateCurrency() {
        Currency found = null;
        Store store = OroApplication.getInstance().getStore();
        List<Currency> currencies = CurrencyDAO.getInstance().findAll();
        if (store != null && currencies != null) {
            String storeCurrency = store.getCurrencyName();
            for (Currency currency : currencies) {
                if (storeCurrency.equalsIgnoreCase(currency.getName())
                        || storeCurrency.equalsIgnoreCase(currency.getCode())) {
                    found = currency;
                    break;
                }
            }
        }
        mainCurrency = found;
        populated = true;
    }

    /**
     * Loaded on first use when populateCurrency has not run yet; may be null.
     */
    public static Currency getMainCurrency() {
        if (!populated) {
            populateCurrency();
        }
        return mainCurrency;
    }

    /**
     * The store's currency symbol, read from the store on each call so a synced change shows at
     * once; "$" when the store has none or there is no store yet.
     */
    public static String getCurrencySymbol() {
        Store store = OroApplication.getInstance().getStore();
        if (store == null) {
            return DEFAULT_CURRENCY_SYMBOL;
        }
        return store.getCurrencySymbol();
    }
}
