package com.pelbeno.siiopa.setup.pages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.constants.RestConstants;
import com.pelbeno.siiopa.custom.view.CustomEditTextField;
import com.pelbeno.siiopa.setup.MessageListener;
import com.pelbeno.siiopa.setup.MessageReceiver;
import com.pelbeno.siiopa.setup.wizard.persistence.ContextVariable;
import com.pelbeno.siiopa.sync.WebClient;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.StringUtils;

import org.json.JSONObject;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The code the server texts to the store's phone. It is sent once per phone number when the page
 * opens, again on Resend, and filled in by itself when the text arrives on this device. The
 * wizard checks it with the server.
 */
public class AccountVerificationPage extends SetupPage implements MessageListener {

    private static final Pattern CODE = Pattern.compile("\\d{4,}");

    /**
     * Shared with LocationConfigPage.
     */
    @ContextVariable
    private String phone;
    @ContextVariable
    private String regCode;
    /**
     * The phone the last code went to, so coming back to the page sends no new one.
     */
    @ContextVariable
    private String codeSentTo;
    @ContextVariable
    private boolean verified;

    private CustomEditTextField tfVerificationCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.config_account_verification, container, false);

        TextView lblVerificationMsg = (TextView) mView.findViewById(R.id.lblVerificationMsg);
        lblVerificationMsg.setText(getString(R.string.setup_verification_code_sent, phone));
        tfVerificationCode = (CustomEditTextField) mView.findViewById(R.id.tfVerificationCode);
        tfVerificationCode.setText(regCode);
        mView.findViewById(R.id.btnResend).setOnClickListener(v -> sendCode(true));

        MessageReceiver.bindListener(this);
        if (!verified && !Objects.equals(phone, codeSentTo)) {
            sendCode(false);
        }
        return mView;
    }

    private void sendCode(final boolean resend) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    return WebClient.get().sendSms(phone, resend);
                } catch (Exception e) {
                    PosLog.error(getClass(), e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                if (getActivity() == null) {
                    return;
                }
                if (response == null) {
                    PosMessageDialog.showError(getActivity(), getString(R.string.internet_connection_fail_msg));
                } else if (!RestConstants.SUCCESS.equals(response.optString(RestConstants.RESPONSE_CODE))) {
                    PosMessageDialog.showError(getActivity(), response.optString(RestConstants.MSG));
                } else {
                    codeSentTo = phone;
                }
            }
        }.execute();
    }

    /**
     * Takes the first run of four or more digits in the text message as the code.
     */
    @Override
    public void messageReceived(String message) {
        Matcher matcher = CODE.matcher(message);
        if (matcher.find() && tfVerificationCode != null) {
            tfVerificationCode.setText(matcher.group());
        }
    }

    /**
     * The server accepted the code; no new one is sent for this store.
     */
    public void notifyVericationComplete() {
        verified = true;
    }

    @Override
    public boolean updateModel(JSONObject model) {

        regCode = tfVerificationCode.getText().toString().trim();
        if (StringUtils.isBlank(regCode)) {
            tfVerificationCode.setError(getString(R.string.setup_enter_verification_code));
            tfVerificationCode.requestFocus();
            return false;
        }
        tfVerificationCode.setError(null);

        try {
            model.put(RestConstants.REG_CODE, regCode);
            return true;
        } catch (Exception e) {
            PosMessageDialog.showError(getContext(), e.getMessage(), e);
            return false;
        }
    }
}
