/*
 * Setup wizard page for the business name. The field keeps the last accepted name, and
 * onCreateView refills the box with it. updateModel rejects a blank entry and otherwise writes the
 * trimmed name into the wizard's JSON model.
 */
package com.pelbeno.siiopa.setup.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.constants.RestConstants;
import com.pelbeno.siiopa.custom.view.CustomEditTextField;
import com.pelbeno.siiopa.setup.wizard.persistence.ContextVariable;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.StringUtils;

import org.json.JSONObject;

/**
 * The name of the business, which becomes the store's name.
 */
public class BusinessNameConfigPage extends SetupPage {

    @ContextVariable
    private String businessName;

    private CustomEditTextField tfBusinessName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.config_business_name, container, false);

        tfBusinessName = (CustomEditTextField) mView.findViewById(R.id.tfBusinessName);
        // 60 is the length limit handed to the custom text field.
        tfBusinessName.setLength(60);
        tfBusinessName.setText(businessName);

        return mView;
    }

    @Override
    public boolean updateModel(JSONObject model) {

        // Trimming comes before the blank check, so a name of only spaces is rejected and an
        // accepted name has no outer spaces.
        businessName = tfBusinessName.getText().toString().trim();
        if (StringUtils.isBlank(businessName)) {
            tfBusinessName.setError(getString(R.string.setup_enter_business_name));
            tfBusinessName.requestFocus();
            return false;
        }
        tfBusinessName.setError(null);

        // A JSON error is shown, and returning false reports the page as not accepted.
        try {
            model.put(RestConstants.BUSINESS_NAME, businessName);
            return true;
        } catch (Exception e) {
            PosMessageDialog.showError(getContext(), e.getMessage(), e);
            return false;
        }
    }
}
