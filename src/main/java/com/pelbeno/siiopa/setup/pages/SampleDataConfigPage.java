/*
 * Asks whether sample data should be created, restores the earlier answer into two radio buttons,
 * and writes the choice into the setup model as the text "true" or "false".
 */
package com.pelbeno.siiopa.setup.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.setup.wizard.persistence.ContextVariable;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;

import org.json.JSONObject;

public class SampleDataConfigPage extends SetupPage {
    private RadioButton rbYes;
    private RadioButton rbNo;

    @ContextVariable
    private String createSampleData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.config_sample_data, container, false);

        rbYes = (RadioButton) mView.findViewById(R.id.rbYes);
        rbNo = (RadioButton) mView.findViewById(R.id.rbNo);

        setDummyData();

        // Restores a stored answer. Boolean.valueOf gives true only for "true" in any letter case,
        // so any other stored text checks No, and null leaves both buttons unchecked.
        if(createSampleData != null){
            if(Boolean.valueOf(createSampleData)){
                rbYes.setChecked(true);
            }else{
                rbNo.setChecked(true);
            }
        }

        return mView;
    }

    private void setDummyData() {

    }

    @Override
    public boolean updateModel(JSONObject model) {

        // One of the two buttons must be checked; otherwise a toast is shown and the page is
        // rejected.
        if (!rbNo.isChecked() && !rbYes.isChecked()) {
            Toast.makeText(getContext(), R.string.SelectOption, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Stored as text, so "true" means Yes and "false" means No.
        createSampleData = String.valueOf(rbYes.isChecked());
        try {
            model.put("createSampleData", createSampleData);

            return true;
        } catch (Exception e) {
            PosMessageDialog.showError(getContext(), e.getMessage(), e);
            return false;
        }
    }
}
