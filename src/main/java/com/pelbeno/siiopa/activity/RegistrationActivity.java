/*
 * Sign-up screen that collects a name, a store code (which must match an email address pattern), a
 * terminal name and a password, and validates them. It then saves the store code, password and
 * terminal name to AppConfig and runs WebClient's register call in an AsyncTask. On a 200 response
 * it wipes terminal data through TerminalDAO and returns RESULT_OK with the store id to the
 * caller. The login link and back navigation both return RESULT_CANCELED with a slide animation.
 * The sign-up button is disabled while a request runs and enabled again when it finishes.
 */
package com.pelbeno.siiopa.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.model.dao.TerminalDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.service.PosResponse;
import com.pelbeno.siiopa.sync.WebClient;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public class RegistrationActivity extends AppCompatActivity {
    private static final String TAG = "SignUp";
    private EditText tfName, tfEmail, tfPassword, tfConfirmPassword, tfTerminalName;
    private Button btnSignUp;
    private TextView btnBackToLogin;
    private List<NameValuePair> params;
    /**
     * Created in onPreExecute and dismissed in onPostExecute for every response, including null.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        tfName = (EditText) findViewById(R.id.input_name);
        tfEmail = (EditText) findViewById(R.id.input_email);
        tfTerminalName = (EditText) findViewById(R.id.tfTerminalName);
        tfPassword = (EditText) findViewById(R.id.input_password);
        tfConfirmPassword = (EditText) findViewById(R.id.input_reEnterPassword);
        btnSignUp = (Button) findViewById(R.id.btn_signup);
        btnBackToLogin = (TextView) findViewById(R.id.link_login);

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                doRegister();
            }
        });

        btnBackToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
                // Called after finish() so the slide animation replaces the default exit
                // transition; onBackPressed does the same.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Validation failures stop here and show the failure toast without contacting the server.
     */
    public void doRegister() {
        Log.d(TAG, "Signup");

        if (!validate()) {
            onSignupFailed();
            return;
        }

        btnSignUp.setEnabled(false);

        String name = tfName.getText().toString();
        String storeCode = tfEmail.getText().toString();
        String storePassword = tfPassword.getText().toString();
        String terminalName = tfTerminalName.getText().toString();

        // Written before the request is sent, so these values stay in AppConfig even if
        // registration fails.
        AppConfig.put("user_email", storeCode);
        AppConfig.put("password", storePassword);
        AppConfig.put("terminal_name", terminalName);

        new AsyncTask() {
            private int previousOrientation;

            @Override
            protected void onPreExecute() {
                // Locks the current orientation for the duration of the request so a rotation
                // can't recreate the activity while the dialog and task refer to this instance;
                // onPostExecute restores it.
                previousOrientation = getRequestedOrientation();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                progressDialog = new ProgressDialog(RegistrationActivity.this, R.style.CustomDialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.Creating_Account));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                Object response = null;
                try {

                    WebClient webClient = WebClient.get();
                    // Any exception is printed and leaves the response null, which onPostExecute
                    // reports as a failed sign-up.
                    response = webClient.doRegister(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(Object response) {
                setRequestedOrientation(previousOrientation);
                btnSignUp.setEnabled(true);
                PosResponse posResponse = (PosResponse) response;
                if (posResponse != null) {
                    // Only 200 and 500 are handled: 500 shows the server's message, and any other
                    // code shows nothing, though the dialog is still dismissed.
                    if (posResponse.getResponseCode() == 200) {

                        DataProvider dataProvider = new DataProvider(RegistrationActivity.this);
                        // Existing terminal data is deleted before the user is returned to login.
                        TerminalDAO.getInstance().deleteAllData();

                        String fileUrl = posResponse.getMsg();
                        onSignupSuccess(posResponse, fileUrl);
                    } else if (posResponse.getResponseCode() == 500) {
                        Toast.makeText(getApplicationContext(), posResponse.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    onSignupFailed();
                }
                progressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * The intent targets LoginActivity but is used only as result data for the caller. It carries
     * the "storeId" from the response.
     */
    public void onSignupSuccess(PosResponse posResponse, String fileUrl) {
        Toast.makeText(getApplicationContext(), getString(R.string.Registration_Success_Msg), Toast.LENGTH_LONG).show();
        String storeId = posResponse.getStoreId();
        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        loginIntent.putExtra("storeId", storeId);
        btnSignUp.setEnabled(true);
        setResult(RESULT_OK, loginIntent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void onSignupFailed() {
        Toast.makeText(getBaseContext(), getString(R.string.Registration_Failed_Msg), Toast.LENGTH_LONG).show();
        btnSignUp.setEnabled(true);
    }

    /**
     * Checks every field rather than stopping at the first error, setting or clearing each field's
     * error. The rules are: name of at least 3 characters, store code matching the email pattern,
     * non-empty terminal name, password of at least 4 characters, and a confirmation 4 to 10
     * characters long that equals the password. So an 11-character password passes its own check,
     * but its confirmation fails with the do-not-match message.
     */
    public boolean validate() {
        boolean valid = true;

        String name = tfName.getText().toString();
        String storeCode = tfEmail.getText().toString();
        String password = tfPassword.getText().toString();
        String reEnterPassword = tfConfirmPassword.getText().toString();

        if (name.isEmpty() || name.length() < 3) {
            tfName.setError(getString(R.string.At_Least_Three_Char));
            valid = false;
        } else {
            tfName.setError(null);
        }

        if (storeCode.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(storeCode).matches()) {
            tfEmail.setError(getString(R.string.Enter_Valid_Email));
            valid = false;
        } else {
            tfEmail.setError(null);
        }

        String tfTerminalNameStr = tfTerminalName.getText().toString();
        if (StringUtils.isEmpty(tfTerminalNameStr)) {
            tfTerminalName.setError(getString(R.string.Enter_Terminal_Name));
            valid = false;
        } else {
            tfTerminalName.setError(null);
        }


        if (password.isEmpty() || password.length() < 4) {
            tfPassword.setError(getString(R.string.Password_Length_Msg));
            valid = false;
        } else {
            tfPassword.setError(null);
        }

        if (reEnterPassword.isEmpty() || reEnterPassword.length() < 4 || reEnterPassword.length() > 10 || !(reEnterPassword.equals(password))) {
            tfConfirmPassword.setError(getString(R.string.Password_Do_Not_Match));
            valid = false;
        } else {
            tfConfirmPassword.setError(null);
        }

        return valid;
    }
}
