/*
 * Drives a nine-step setup wizard and registers the new account with the server at its end. Each
 * page writes its input into one shared JSONObject, which is kept across recreation through the
 * saved instance state. On next, the current page updates that object; most pages then advance at
 * once, but the admin user, location and verification pages first wait for a server answer. A
 * correct verification code moves to the final page and starts registration, which either returns
 * a store id to the launching activity or shows a message and steps back.
 */
package com.pelbeno.siiopa.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.LoginActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.dialog.SiiopaErrorDialog;
import com.pelbeno.siiopa.model.dao.TerminalDAO;
import com.pelbeno.siiopa.service.PosResponse;
import com.pelbeno.siiopa.setup.pages.AccountVerificationPage;
import com.pelbeno.siiopa.setup.pages.AdminUserConfigPage;
import com.pelbeno.siiopa.setup.pages.BusinessNameConfigPage;
import com.pelbeno.siiopa.setup.pages.BusinessTypeConfigPage;
import com.pelbeno.siiopa.setup.pages.CurrencyConfigPage;
import com.pelbeno.siiopa.setup.pages.LocationConfigPage;
import com.pelbeno.siiopa.setup.pages.RegistrationPage;
import com.pelbeno.siiopa.setup.pages.SampleDataConfigPage;
import com.pelbeno.siiopa.setup.pages.SetupPage;
import com.pelbeno.siiopa.setup.pages.TaxConfigPage;
import com.pelbeno.siiopa.setup.wizard.WizardFlow;
import com.pelbeno.siiopa.setup.wizard.WizardFragment;
import com.pelbeno.siiopa.sync.RetrofitRequestHandler;
import com.pelbeno.siiopa.sync.RetrofitResponseAdapter;
import com.pelbeno.siiopa.sync.WebClient;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupWizard extends WizardFragment {
    public static final boolean PRODUCTION_MODE = true;

    private TextView lblMsg;
    private Button nextButton;
    private Button previousButton;

    private WizardFlow wizardFlow;
    /**
     * Answers from all pages, keyed by names such as userEmail, userPassword, phone and regCode
     * that the later server calls read back.
     */
    private JSONObject dataMap;
    private static final String PHONE_NUMBER_VALIDATION_PATH = "sms/is_phone_number_valid";
    private static final String EMAIL_VALIDATION_PATH = "email_exist/";
    /**
     * True while the registration request is in flight; goBack refuses to leave the last page
     * during that time.
     */
    private boolean setupProcessRunning;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.config_wizard, container, false);
            baseView.setPadding(0, 0, 0, 0);

        // Both buttons share buttonClicked, which routes by view id.
        nextButton = baseView.findViewById(R.id.wizard_next_button);
        nextButton.setOnClickListener(v-> buttonClicked(v));

        previousButton = baseView.findViewById(R.id.wizard_previous_button);
        previousButton.setOnClickListener(v->buttonClicked(v));

        // Looked up in the host activity's layout rather than this fragment's, so it may be
        // absent; updateWizardControls checks it for null.
        lblMsg = getActivity().findViewById(R.id.lblMsg);

        previousButton.setFocusable(true);
        nextButton.setFocusable(true);
        dataMap = new JSONObject();
        // Restores the answers after recreation, e.g. a rotation. If the saved text is not valid
        // JSON, the error is logged and the empty object created above is kept.
        if (savedInstanceState != null && savedInstanceState.containsKey("dataMap")) {
            try {
                dataMap = new JSONObject(savedInstanceState.getString("dataMap"));
            } catch (JSONException e) {
                PosLog.error(getClass(), e);
            }
        }
        return baseView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dataMap != null) {
            // Stored as its JSON text and parsed again in onCreateView.
            outState.putString("dataMap", dataMap.toString());
        }
    }

    @Override
    public void onWizardComplete() {
    }

    @Override
    public WizardFlow onSetup() {

        // Pages are shown in this order. The verification page must sit directly before
        // RegistrationPage, because a correct code advances one step and starts registration, and
        // goBack relies on isLastStep to block leaving while that runs.
        wizardFlow = new WizardFlow.Builder()
                .addStep(AdminUserConfigPage.class, true)
                .addStep(BusinessNameConfigPage.class, true)
                .addStep(BusinessTypeConfigPage.class, true)
                .addStep(LocationConfigPage.class, true)
                .addStep(CurrencyConfigPage.class, true)
                .addStep(TaxConfigPage.class, true)
                .addStep(SampleDataConfigPage.class, true)
                .addStep(AccountVerificationPage.class, true)
                .addStep(RegistrationPage.class, true)
                .create();
        return wizardFlow;
    }

    public void buttonClicked(View button) {
        switch (button.getId()) {
            case R.id.wizard_next_button:
                goNext();
                break;
            case R.id.wizard_previous_button:
                goBack();
                break;
        }
    }

    private void goNext() {
        try {

            SetupPage activeWizardStep = (SetupPage) wizard.getCurrentStep();


            // A page returning false from updateModel stays where it is, and nothing else happens
            // here.
            if (!activeWizardStep.updateModel(dataMap)) {
                return;
            }
            // These three pages advance only after an asynchronous server check. This method
            // therefore returns at once, and the callbacks call notifyCompleted, goNext and
            // updateWizardControls themselves.
            if (activeWizardStep instanceof AdminUserConfigPage) {
                checkEmailValidation((AdminUserConfigPage) activeWizardStep);
                return;
            }
            if (activeWizardStep instanceof LocationConfigPage) {
                checkPhoneValidation((LocationConfigPage) activeWizardStep);
                return;
            }
            if(activeWizardStep instanceof AccountVerificationPage) {
                doCheckVerificationCode((AccountVerificationPage) activeWizardStep);
                return;
            }

            // The page is marked completed before the wizard moves, then the buttons are refreshed
            // for the new position.
            activeWizardStep.notifyCompleted();

            wizard.goNext();

            updateWizardControls();


        } catch (PosException e) {
            // Errors are shown in a dialog; only exceptions other than PosException are also
            // logged.
            SiiopaErrorDialog.showErrorDialog(getActivity(), null, "Error", e.getMessage());
        } catch (Exception e) {
            SiiopaErrorDialog.showErrorDialog(getActivity(), null, "Error", e.getMessage());
            PosLog.error(getClass(), e);
        }
    }

    /**
     * Sends the phone number and the entered code to the server off the UI thread; the reply is
     * handled on the UI thread in onPostExecute.
     */
    private void doCheckVerificationCode(AccountVerificationPage activeWizardStep) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {
            // Holds the failure from doInBackground so onPostExecute can show its message.
            private Exception error;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected JSONObject doInBackground(Void... smsCodes) {
                JSONObject response = null;
                try {
                    // If phone or regCode is missing, getString throws. That is caught like a
                    // network error and leaves the response null.
                    response = WebClient.get().verifyRegistrationCode(dataMap.getString("phone"), dataMap.getString("regCode"));
                } catch (Exception e) {
                    error = e;
                    PosLog.error(getClass(), e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                if (response != null) {
                    try {
                        // A responseCode of "1" accepts the code: the page is marked verified and
                        // completed, the wizard moves to the registration page, and registration
                        // starts with the collected data. Any other code shows the server's msg
                        // text.
                        if (response.getString("responseCode").equals("1")) {
                            activeWizardStep.notifyVericationComplete();
                            activeWizardStep.notifyCompleted();
                            wizard.goNext();
                            updateWizardControls();
                            doRegister(dataMap);
                        } else {
                            showError(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // A reply lacking responseCode or msg is only logged, and the user stays
                        // on the page with no message.
                        PosLog.error(getClass(), e);
                    }
                } else {
                    // With no reply, the caught exception's message is shown, or a generic
                    // connection-failure text if nothing was recorded.
                    showError(error != null ? error.getMessage() : getString(R.string.internet_connection_fail_msg));
                }
            }
        };
        task.execute();
    }

    private void showError(String msg) {
        PosMessageDialog.showError(getActivity(), msg);
    }

    /**
     * Used after a failed registration: once the user taps OK, the wizard steps back from the
     * registration page.
     */
    private void showErrorMessageAndGoBack(String message) {
        PosMessageDialog.showSiiopaOkDialog(getActivity(), message, null, new View.OnClickListener() {
            @Override
        public void onClick(View view) {
        goBack();
    }
});
    }


    private void goBack() {
        try {
            // While registration runs on the last page, back does nothing; the flag is cleared in
            // doRegister's onPostExecute.
            if(wizard.isLastStep() && setupProcessRunning) return;
            // From the first page, back cancels the whole setup and returns to the login screen.
            if (wizard.isFirstStep())
                    backToLoginScreen();
            else {
                wizard.goBack();
                updateWizardControls();
            }
        } catch (PosException e) {
            SiiopaErrorDialog.showErrorDialog(getActivity(), null, "Error", e.getMessage());
        } catch (Exception e) {
            SiiopaErrorDialog.showErrorDialog(getActivity(), null, "Error", e.getMessage());
            PosLog.error(getClass(), e);
        }
    }

    private void updateWizardControls() {
        // On the last page both navigation buttons and the message label are hidden, so the user
        // can only wait for the registration result; on every other page all three are shown.
        nextButton.setVisibility(wizard.isLastStep() == true ? View.GONE: View.VISIBLE);
        previousButton.setVisibility(wizard.isLastStep() == true ? View.GONE: View.VISIBLE);
        if (lblMsg != null)
            lblMsg.setVisibility(wizard.isLastStep() == false ? View.VISIBLE: View.GONE);
    }

    private void backToLoginScreen() {
        Activity activity = getActivity();
        // RESULT_CANCELED tells the launching activity that no account was created.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void doRegister(JSONObject dataMap) {
        // Null data returns at once without a request.
        if (dataMap == null) return;

        try {
            // The email and password are saved to AppConfig before the request is sent. A missing
            // key shows the error, and no request is made.
            AppConfig.put("user_email", dataMap.getString("userEmail"));
            AppConfig.put("password", dataMap.getString("userPassword"));
        }catch (JSONException e){
            PosMessageDialog.showError(getContext(), e.getMessage(), e);
            return;
        }

        AsyncTask<Void, Void, PosResponse> task = new AsyncTask<Void, Void, PosResponse>() {
            @Override
            protected void onPreExecute() {
                // Marks the process as running so goBack is blocked, and locks the orientation so
                // the screen does not rotate while the request is in flight.
                setupProcessRunning = true;
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }

            @Override
            protected PosResponse doInBackground(Void... smsCodes) {
                PosResponse response = null;
                try {
                    // Any exception is logged and becomes a null response, which onPostExecute
                    // treats as failure.
                    response = WebClient.get().doRegister(dataMap);
                } catch (Exception e) {
                    PosLog.error(getClass(), e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(PosResponse response) {
                setupProcessRunning = false;
                if (response != null) {
                    // Code 200 means success. Code 500 shows the server's message and then goes
                    // back. Any other code, or a null response, shows the generic failure text and
                    // also goes back.
                    if (response.getResponseCode() == 200) {
                        // Local terminal data is deleted before the success dialog appears.
                        TerminalDAO.getInstance().deleteAllData();
                        onSignupSuccess(response, response.getMsg());
                    } else if (response.getResponseCode() == 500) {
                        showErrorMessageAndGoBack(response.getMsg());
                    } else {
                        onSignupFailed();
                    }
                } else {
                    onSignupFailed();
                }
            }
        };
        task.execute();
    }

    private void showMessage(String msg){
        PosMessageDialog.showSiiopaOkDialog(getActivity(), msg);
    }

    /**
     * Shows a success dialog. Tapping OK puts the server's store id into a RESULT_OK intent as the
     * storeId extra and closes this activity.
     */
    public void onSignupSuccess(PosResponse posResponse, String msg) {

        Activity myactivity = getActivity();

        String message = getActivity().getString(R.string.Registration_Success_Msg);
        PosMessageDialog.showSiiopaOkDialog(myactivity, message, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String storeId = posResponse.getStoreId();
                Intent i = new Intent(myactivity, LoginActivity.class);
                i.putExtra("storeId", storeId);
                myactivity.setResult(Activity.RESULT_OK, i);
                myactivity.finish();
                myactivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }


    public void onSignupFailed() {
        String message = getActivity().getString(R.string.Registration_Failed_Msg);
        showErrorMessageAndGoBack(message);
    }

    /**
     * Asks the server whether userEmail is taken by appending it to the email_exist/ path. A reply
     * of "true" (any case) keeps the user on the page with a notice, "false" advances the wizard,
     * and any other text is shown as is.
     */
    private void checkEmailValidation(AdminUserConfigPage activeWizardStep) {
        try {
            String email = dataMap.getString("userEmail");
            RetrofitRequestHandler client = RetrofitRequestHandler.getInstance(getContext());
            client.doGet(EMAIL_VALIDATION_PATH + email);
            client.getHttpResponse(new RetrofitResponseAdapter() {
                @Override
                public void getResponse(String response) {
                    if(response.equalsIgnoreCase("true")) {
                        showMessage(getString(R.string.email_already_used_msg));
                    } else if(response.equalsIgnoreCase("false")) {
                        activeWizardStep.notifyCompleted();
                        wizard.goNext();
                        updateWizardControls();
                    } else {
                        showMessage(response);
                    }
                }
            });
        } catch (JSONException e) {
            // A missing userEmail is only logged: nothing is shown and the page does not advance.
            PosLog.error(getClass(), e.getMessage());
        }
    }

    /**
     * The reply's meaning is the reverse of the email check: "true" accepts the phone number and
     * advances, "false" shows the invalid-number message, and any other text is shown as is.
     */
    private void checkPhoneValidation(LocationConfigPage activeWizardStep) {
        try {
            String phone = dataMap.getString("phone");
            RetrofitRequestHandler client = RetrofitRequestHandler.getInstance(getContext());
            client.doCheckPhoneNumber(phone);
            client.getHttpResponse(new RetrofitResponseAdapter() {
                @Override
                public void getResponse(String response) {
                    if(response.equalsIgnoreCase("false")) {
                        showMessage(getString(R.string.phone_number_invalid_msg));
                    } else if(response.equalsIgnoreCase("true")) {
                        activeWizardStep.notifyCompleted();
                        wizard.goNext();
                        updateWizardControls();
                    } else {
                        showMessage(response);
                    }
                }
            });
        } catch (JSONException e) {
            // A missing phone key shows its error in a dialog, and the page does not advance.
            PosMessageDialog.showError(getContext(), e.getMessage());
        }


    }

}
