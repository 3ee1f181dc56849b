/*
 * Shows a wizard page with only a spinning progress indicator and accepts it without adding
 * anything to the setup model.
 */
package com.pelbeno.siiopa.setup.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelbeno.siiopa.R;

import org.json.JSONObject;

public class RegistrationPage extends SetupPage {

    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.config_register, container, false);

        progressBar = (ProgressBar) mView.findViewById(R.id.pbLoader);
        // Indeterminate mode keeps the bar animating, since no progress amount is ever reported.
        progressBar.setIndeterminate(true);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean updateModel(JSONObject model) {
        // Always accepts the page without writing any model field.
        return true;
    }
}
