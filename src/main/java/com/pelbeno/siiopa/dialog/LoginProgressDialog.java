/*
 * Activity shown as a progress dialog that sends the login request on a background task and uses
 * the response to decide how the login ends. onResume starts the task once, and its result goes to
 * responseReceived. That method takes one of four paths: it asks to wipe local data when the
 * server's store id differs from the saved one, completes the login, asks for a terminal name and
 * retries, or reports failure. The caller gets the outcome through setResult: RESULT_OK on
 * success, LOGIN_FAILED with the server message, or RESULT_CANCELED. Along the way, store_id,
 * terminal_name and customerId are written to AppConfig.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.InputActivity;
import com.pelbeno.siiopa.activity.LoginActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.connectivity.ProgressObserver;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.dao.TerminalDAO;
import com.pelbeno.siiopa.model.util.DataManager;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.service.PosResponse;
import com.pelbeno.siiopa.sync.WebClient;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.StringUtils;

public class LoginProgressDialog extends Activity {

    /**
     * 200 is the same value doLogin checks as its literal success code. INPUT_TERMINAL is a
     * response code that leads to the terminal-name prompt. LOGIN_FAILED is the activity result
     * code sent back with the server message.
     */
    public static final int LOGIN_SUCCESS = 200;
    public static final int INPUT_TERMINAL = 201;
    public static final int LOGIN_FAILED = 601;
    private TextView lblTitle;
    private TextView lblDescription;
    private ProgressBar progressBar;
    private ToggleButton btnShowDetails;
    private ToggleButton btnRetry;
    private ScrollView logScroll;
    private TextView lblLog;
    private Button btnCancel;
    /**
     * Store id passed in by the caller. When a response arrives, an empty value is replaced by the
     * saved store_id before it is compared with the server's store id.
     */
    private String existingStoreId;
    /**
     * Plain instance field, so each newly created instance of this activity starts with it false.
     */
    private boolean loginStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_view);
        setFinishOnTouchOutside(false);
        // Locks the screen to its current orientation while the login is in progress.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        existingStoreId = intent.getStringExtra("store_id");

        lblTitle = (TextView) findViewById(R.id.lblProgressTitle);
        lblDescription = (TextView) findViewById(R.id.lblProgressMsg);
        lblDescription.setText(title);

        logScroll = (ScrollView) findViewById(R.id.log);
        lblLog = (TextView) findViewById(R.id.lblLog);
        lblLog.setMovementMethod(new ScrollingMovementMethod());
        lblLog.setText(Html.fromHtml(""));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Drawable progressDrawable = progressBar.getProgressDrawable().mutate();
        progressDrawable.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(progressDrawable);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnCancel.setText("Cancel");

        btnShowDetails = (ToggleButton) findViewById(R.id.btnShowDetails);
        btnShowDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The log area is visible only while the toggle is checked.
                logScroll.setVisibility(btnShowDetails.isChecked() ? View.VISIBLE : View.GONE);
            }
        });

        btnRetry = (ToggleButton) findViewById(R.id.btnRetry);

        btnShowDetails.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login task is started only on the first resume; later resumes do not start another.
        if (!loginStarted) {
            loginStarted = true;
            LoginTask task = new LoginTask();
            task.execute();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Null shows a failure toast and finishes. Example: with a saved id of "A" and a server id of
     * "B", the reset prompt takes over and this method returns without finishing. In every other
     * case doLogin decides. When it returns false because a terminal name is needed, customerId is
     * cleared and the activity stays open for the input dialog.
     */
    private void responseReceived(PosResponse posResponse) {
        if (posResponse != null) {
            String newStoreId = posResponse.getStoreId();
            // Falling back to the stored id means a caller that passed no store_id still gets the
            // different-account check.
            if (StringUtils.isEmpty(existingStoreId)) {
                existingStoreId = AppConfig.getString("store_id");
            }
            if (StringUtils.isNotEmpty(existingStoreId)
                    && StringUtils.isNotEmpty(newStoreId)
                    && !newStoreId.equals(existingStoreId)) {
                doPromptToResetData(posResponse, newStoreId);
                return;
            }

            if (!doLogin(posResponse, newStoreId)) {
                AppConfig.put("customerId", null);
                return;
            }
        } else {
            Toast.makeText(
                    OroApplication.getInstance().getCurrentContext(),
                    getString(R.string.Login_Failed_Msg),
                    Toast.LENGTH_LONG).show();
        }
        finish();
    }

    /**
     * Returns false only for INPUT_TERMINAL, where the activity must stay open. Code 200 with a
     * store id saves the id, sets RESULT_OK and finishes. Every other case sets LOGIN_FAILED with
     * the server message and leaves finishing to the caller; this includes 200 or 201 with an
     * empty store id.
     */
    private boolean doLogin(PosResponse posResponse, String newStoreId) {
        if (posResponse.getResponseCode() == 200 && !StringUtils.isEmpty(newStoreId)) {
            AppConfig.put("store_id", newStoreId);
            setResult(RESULT_OK, new Intent(this, LoginActivity.class));
            finish();
            return true;
        } else if (posResponse.getResponseCode() == INPUT_TERMINAL && !StringUtils.isEmpty(newStoreId)) {
            AppConfig.put("store_id", newStoreId);
            doInputTerminalName();
            return false;
        } else {
            Intent intent = new Intent();
            intent.putExtra("msg", posResponse.getMsg());
            setResult(LOGIN_FAILED, intent);
        }
        return true;
    }

    private void doPromptToResetData(PosResponse posResponse, String newStoreId) {
        PosMessageDialog.showSiiopaYesNoDialog(
                this,
                this.getString(R.string.Login_Different_Account_Reset_Confirmation),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button is told apart by its label. Only text equal to the Yes string
                        // resets the data; any other button clears customerId and closes.
                        CharSequence applyString = ((Button) view).getText();
                        if (applyString.equals(LoginProgressDialog.this.getString(R.string.Yes))) {
                            resetDataAndDoLogin(posResponse, newStoreId);
                        } else {
                            AppConfig.put("customerId", null);
                            finish();
                        }
                    }
                });
    }

    private void resetDataAndDoLogin(PosResponse posResponse, String newStoreId) {
        new DataProvider(this);
        // Local data is wiped from the terminal DAO, the data manager and the application cache
        // before logging in as the new store.
        TerminalDAO.getInstance().deleteAllData();
        DataManager.getInstance().clearData();
        OroApplication.getInstance().clearCacheData();
        // A false result here means a terminal name was requested, so the activity stays open.
        if (doLogin(posResponse, newStoreId)) {
            finish();
        }
    }

    private void doInputTerminalName() {
        // INPUT_TEXT is also the request code that onActivityResult checks for the entered name.
        InputActivity.showInputDialog(this, getString(R.string.Enter_Terminal_Name), getString(R.string.Enter_Terminal_Name) + ":", InputActivity.INPUT_TEXT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any cancelled result, from the terminal-name input or any other request, ends this
        // activity.
        if (resultCode == RESULT_CANCELED) {
            finish();
            return;
        } else if (requestCode == InputActivity.INPUT_TEXT) {
            String value = intent.getStringExtra("value");
            // An empty name ends the login with a toast instead of retrying.
            if (StringUtils.isEmpty(value)) {
                Toast.makeText(this, getString(R.string.Terminal_Name_Cannot_Be_Empty), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            AppConfig.put("terminal_name", value);
            // A new task is created because an AsyncTask instance can run only once. The retry
            // starts after terminal_name has been saved.
            LoginTask task = new LoginTask();
            task.execute();
        }
    }

    public class LoginTask extends AsyncTask<Void, Void, Object> implements ProgressObserver {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lblTitle.setText("Authentication checking");
            lblDescription.setText("...");
            progressBar.setVisibility(View.VISIBLE);
            btnRetry.setVisibility(View.GONE);
            btnShowDetails.setVisibility(View.GONE);
            logScroll.setVisibility(View.GONE);
            progressBar.setIndeterminate(true);
        }

        @Override
        protected Object doInBackground(Void... params) {
            // The login request runs on the worker thread, and its response becomes the argument
            // of onPostExecute.
            return WebClient.get().doLogin();
        }

        @Override
        protected void onPostExecute(Object result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    // A null result passes through and responseReceived reports it as a failed
                    // login. Any object that is not a PosResponse fails the cast.
                    PosResponse posResponse = (PosResponse) result;
                    responseReceived(posResponse);
                }
            });
        }

        @Override
        public void execute() {
            super.execute();
        }

        @Override
        public void progress(final int pValue, final String text) {
            // Posts the update to the UI thread, so this method can be called from the worker
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(pValue);
                    lblDescription.setText(Html.fromHtml("" + text));
                }
            });
        }

        @Override
        public void log(final int type, final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A type of 0 shows the message in red; any other value shows it in black.
                    String color = type == 0 ? "color='red'" : "color='black'";
                    lblLog.append(Html.fromHtml("<p><font " + color + ">" + msg + "</font></p>"));
                }
            });
        }

        @Override
        public Context getContext() {
            // The activity itself serves as the observer's context.
            return LoginProgressDialog.this;
        }

        @Override
        public void progressComplete(int value) {

        }

        @Override
        public void progressStarting() {

        }

    }

}
