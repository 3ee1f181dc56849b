/*
 * Lets the store currency be picked from a sorted spinner of every code
 * Currency.getAvailableCurrencies reports, with an editable symbol beside it. onCreateView
 * preselects the saved code, else the currency of the locale matching the chosen country, else the
 * first code. It fills the symbol from the saved value or from the currency itself. The listener
 * replaces the symbol only when the selection really changes. updateModel writes code, symbol,
 * display name and a rate of 1 into the JSON model, and returns false after showing an error if
 * that fails.
 */
package com.pelbeno.siiopa.setup.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.constants.RestConstants;
import com.pelbeno.siiopa.custom.view.CustomEditTextField;
import com.pelbeno.siiopa.setup.wizard.persistence.ContextVariable;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.StringUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * The store's currency, by ISO code, and the symbol prices show with. Until one is picked it is
 * the currency of the country chosen on the location page. As the store's own currency its
 * exchange rate is 1.
 */
public class CurrencyConfigPage extends SetupPage {

    /**
     * Shared with LocationConfigPage.
     */
    @ContextVariable
    private String country;
    /**
     * Filled by field name from the wizard context; while null, onCreateView falls back to the
     * country's currency.
     */
    @ContextVariable
    private String currencyCode;
    /**
     * When set, it is shown instead of the currency's own symbol on first display, so a custom
     * symbol survives returning to the page.
     */
    @ContextVariable
    private String currencySymbol;

    private Spinner spCurrency;
    private CustomEditTextField tfCurrencySymbol;
    /**
     * Holds the spinner's items in the same order, so a spinner position indexes this list
     * directly.
     */
    private List<String> currencyCodes;
    /**
     * The code the symbol field was last filled for; it lets the listener ignore a selection event
     * for the same code, which would otherwise overwrite a saved custom symbol.
     */
    private String shownCurrencyCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.config_currency, container, false);

        spCurrency = (Spinner) mView.findViewById(R.id.spCurrency);
        tfCurrencySymbol = (CustomEditTextField) mView.findViewById(R.id.tfCurrencySymbol);
        tfCurrencySymbol.setLength(5);

        currencyCodes = new ArrayList<>();
        for (Currency currency : Currency.getAvailableCurrencies()) {
            currencyCodes.add(currency.getCurrencyCode());
        }
        // Sorting gives an alphabetical spinner and fixes the positions indexOf and the listener
        // rely on.
        Collections.sort(currencyCodes);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, currencyCodes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCurrency.setAdapter(adapter);

        String initialCode = currencyCode;
        if (initialCode == null) {
            initialCode = getCountryCurrencyCode();
        }
        // indexOf gives -1 for a code not in the list or for null, which getCountryCurrencyCode
        // can return; Math.max turns that into the first item.
        spCurrency.setSelection(Math.max(currencyCodes.indexOf(initialCode), 0));
        shownCurrencyCode = spCurrency.getSelectedItem().toString();
        tfCurrencySymbol.setText(currencySymbol != null ? currencySymbol : Currency.getInstance(spCurrency.getSelectedItem().toString()).getSymbol());

        // A newly picked currency brings its own symbol, which can still be edited.
        spCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String code = currencyCodes.get(position);
                if (!code.equals(shownCurrencyCode)) {
                    shownCurrencyCode = code;
                    // Keeps the context variable in step with the spinner as soon as the user
                    // picks.
                    currencyCode = code;
                    tfCurrencySymbol.setText(Currency.getInstance(code).getSymbol());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return mView;
    }

    /**
     * The currency of the first locale whose country has the chosen country's name, or of the
     * default locale.
     */
    private String getCountryCurrencyCode() {
        Locale countryLocale = Locale.getDefault();
        for (Locale locale : Locale.getAvailableLocales()) {
            if (StringUtils.isNotEmpty(locale.getCountry()) && locale.getDisplayCountry().equalsIgnoreCase(country)) {
                countryLocale = locale;
                break;
            }
        }
        // Currency.getInstance throws IllegalArgumentException when the locale's country is
        // missing or has no supported currency; null then makes onCreateView select the first
        // code.
        try {
            return Currency.getInstance(countryLocale).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public boolean updateModel(JSONObject model) {

        // Taken from the spinner, not the field, so the saved code is always the one shown.
        currencyCode = spCurrency.getSelectedItem().toString();
        Currency currency = Currency.getInstance(currencyCode);
        currencySymbol = tfCurrencySymbol.getText().toString().trim();
        // A blank or whitespace-only symbol falls back to the currency's own symbol for the
        // default locale.
        if (StringUtils.isBlank(currencySymbol)) {
            currencySymbol = currency.getSymbol();
        }
        try {
            model.put(RestConstants.CURRENCY_CODE, currencyCode);
            model.put(RestConstants.CURRENCY_SYMBOL, currencySymbol);
            model.put(RestConstants.CURRENCY_NAME, currency.getDisplayName());
            model.put(RestConstants.CURRENCY_EX_RATE, 1);
            return true;
        } catch (Exception e) {
            // The error is shown and false is returned, so the caller can tell the model was not
            // filled.
            PosMessageDialog.showError(getContext(), e.getMessage(), e);
            return false;
        }
    }
}
