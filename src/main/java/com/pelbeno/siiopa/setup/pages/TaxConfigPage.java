/*
 * Collects a tax rate on a wizard page, restores the stored text into the field, and writes the
 * rate into the setup model as a number.
 */
package com.pelbeno.siiopa.setup.pages;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.custom.view.CustomEditTextField;
import com.pelbeno.siiopa.setup.wizard.persistence.ContextVariable;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.POSUtil;

import org.json.JSONObject;

public class TaxConfigPage extends SetupPage {

    /**
     * Starts at "0", so a page that was never filled shows and saves zero.
     */
    @ContextVariable
    private String taxRate = "0";

    private CustomEditTextField tfTaxRate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.config_tax, container, false);

        tfTaxRate = (CustomEditTextField) mView.findViewById(R.id.tfTaxRate);
        InputFilter[] FilterArray = new InputFilter[1];
        // Limits the entry to 10 characters.
        FilterArray[0] = new InputFilter.LengthFilter(10);
        tfTaxRate.setFilters(FilterArray);

        setDummyData();
        tfTaxRate.setText(taxRate);

        return mView;
    }

    private void setDummyData() {
    }

    @Override
    public boolean updateModel(JSONObject model) {

        taxRate = tfTaxRate.getText().toString();
        // Clears any previously shown error before parsing, since this method never sets a new
        // one.
        tfTaxRate.setError(null);
        try {
            // The text is parsed with POSUtil.parseDouble; if it throws, an error dialog is shown
            // and false is returned.
            model.put("taxRate", POSUtil.parseDouble(taxRate));
            return true;
        } catch (Exception e) {
            PosMessageDialog.showError(getContext(), e.getMessage(), e);
            return false;
        }
    }
}
