/*
 * Setup wizard page for the administrator's email and password. The fields hold what was last
 * accepted, and onCreateView puts them back into the three boxes. updateModel checks the email,
 * then the password length, then the confirmation, and stops at the first failure with an error
 * and focus on that box. Only when all three pass does it write both values into the wizard's JSON
 * model.
 */
package com.pelbeno.siiopa.setup.pages;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.constants.RestConstants;
import com.pelbeno.siiopa.custom.view.CustomEditTextField;
import com.pelbeno.siiopa.setup.wizard.persistence.ContextVariable;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;

import org.json.JSONObject;

/**
 * The email and password the store's administrator signs in with. Whether the email is still free
 * is asked of the server once the page is accepted.
 */
public class AdminUserConfigPage extends SetupPage {

    @ContextVariable
    private String userEmail;
    @ContextVariable
    private String userPassword;

    private CustomEditTextField tfEmail;
    private CustomEditTextField tfPassword;
    private CustomEditTextField tfConfirmPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.config_admin_user, container, false);

        tfEmail = (CustomEditTextField) mView.findViewById(R.id.tfEmail);
        tfPassword = (CustomEditTextField) mView.findViewById(R.id.tfPassword);
        tfConfirmPassword = (CustomEditTextField) mView.findViewById(R.id.tfConfirmPassword);

        tfEmail.setText(userEmail);
        tfPassword.setText(userPassword);
        // The confirmation box gets the same saved password, so a reopened page passes the match
        // check without retyping.
        tfConfirmPassword.setText(userPassword);

        return mView;
    }

    /**
     * The password needs at least 4 characters and the same text in the confirmation.
     */
    @Override
    public boolean updateModel(JSONObject model) {

        // userEmail is assigned before it is checked, so a rejected entry still replaces the saved
        // one.
        userEmail = tfEmail.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
            tfEmail.setError(getString(R.string.Enter_Valid_Email));
            tfEmail.requestFocus();
            return false;
        }
        tfEmail.setError(null);

        // Unlike the email, the password is not trimmed, so surrounding spaces count toward its
        // length and must match in the confirmation.
        userPassword = tfPassword.getText().toString();
        if (userPassword.length() < 4) {
            tfPassword.setError(getString(R.string.Password_Length_Msg));
            tfPassword.requestFocus();
            return false;
        }
        tfPassword.setError(null);

        if (!userPassword.equals(tfConfirmPassword.getText().toString())) {
            tfConfirmPassword.setError(getString(R.string.Password_Do_Not_Match));
            tfConfirmPassword.requestFocus();
            return false;
        }
        tfConfirmPassword.setError(null);

        // A JSON error is shown to the user, and returning false reports the page as not accepted.
        try {
            model.put(RestConstants.USER_EMAIL, userEmail);
            model.put(RestConstants.USER_PASSWORD, userPassword);
            return true;
        } catch (Exception e) {
            PosMessageDialog.showError(getContext(), e.getMessage(), e);
            return false;
        }
    }
}
