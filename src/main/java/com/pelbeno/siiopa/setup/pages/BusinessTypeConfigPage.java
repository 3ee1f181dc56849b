/*
 * Setup wizard page where the business type is picked from a spinner filled from a string array. A
 * previously saved type is reselected when the page is rebuilt. updateModel stores the selected
 * label in the field and in the wizard's JSON model, with no further check.
 */
package com.pelbeno.siiopa.setup.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.constants.RestConstants;
import com.pelbeno.siiopa.setup.wizard.persistence.ContextVariable;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;

import org.json.JSONObject;

/**
 * The kind of business, picked from R.array.business_types; the first one until another is
 * picked.
 */
public class BusinessTypeConfigPage extends SetupPage {

    @ContextVariable
    private String businessType;

    private Spinner spBusinessType;
    private ArrayAdapter<CharSequence> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.config_business_type, container, false);

        spBusinessType = (Spinner) mView.findViewById(R.id.spBusinessType);
        // The spinner shows the array's labels directly, so the stored type is exactly the
        // displayed text.
        adapter = ArrayAdapter.createFromResource(getContext(), R.array.business_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBusinessType.setAdapter(adapter);
        if (businessType != null) {
            // getPosition returns -1 when the saved type is not in the array. Math.max turns that
            // into 0, so the first entry is selected.
            spBusinessType.setSelection(Math.max(adapter.getPosition(businessType), 0));
        }

        return mView;
    }

    @Override
    public boolean updateModel(JSONObject model) {

        // The selected label's text is stored as it is, and an unchanged spinner stores the
        // current selection.
        businessType = spBusinessType.getSelectedItem().toString();
        try {
            model.put(RestConstants.BUSINESS_TYPE, businessType);
            return true;
        } catch (Exception e) {
            // A JSON error is shown, and returning false reports the page as not accepted.
            PosMessageDialog.showError(getContext(), e.getMessage(), e);
            return false;
        }
    }
}
