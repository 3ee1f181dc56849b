/*
 * Wipes all local data behind a progress screen, then sends the user back to login. onResume
 * starts one DataResetTask, which runs TerminalDAO.deleteAllData in the background with itself as
 * the ProgressObserver, so that progress and log callbacks are posted to the UI thread. On a true
 * result the database is reinitialised through DataProvider, cached menu selections and store
 * settings are cleared, and LoginActivity is started. Either way a toast reports the outcome and
 * the activity finishes. The cancel, retry and details buttons are hidden in onCreate, and no code
 * in this class makes them visible again.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.pelbeno.siiopa.activity.LoginActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.connectivity.ProgressObserver;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.dao.TerminalDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.sync.DataDownloader;

import java.sql.SQLException;

public class ResetDataProgressDialog extends Activity {
    private TextView lblLog;
    private TextView lblTitle;
    private TextView lblDescription;
    private ProgressBar progressBar;
    private Button btnCancel;
    private ToggleButton btnRetry;
    private ToggleButton btnShowDetails;
    private ScrollView logScroll;
    private DataDownloader client;
    /**
     * Kept so that onResume starts the task only once per activity instance.
     */
    private DataResetTask resetTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_view);
        // The screen cannot be dismissed by an outside touch while data is being deleted.
        setFinishOnTouchOutside(false);
        setRequestedOrientation(14);
        client = DataDownloader.build(this);

        Intent intent = getIntent();
        String message = intent.getStringExtra("title");

        lblTitle = (TextView) findViewById(R.id.lblProgressTitle);
        lblDescription = (TextView) findViewById(R.id.lblProgressMsg);
        lblDescription.setText(message);

        logScroll = (ScrollView) findViewById(R.id.log);

        lblLog = (TextView) findViewById(R.id.lblLog);
        lblLog.setMovementMethod(new ScrollingMovementMethod());
        // The log starts empty, and log() appends one paragraph per message.
        lblLog.setText(Html.fromHtml(""));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // mutate() gives this bar its own drawable, so the green filter does not reach other views
        // that share the same drawable state.
        Drawable progressDrawable = progressBar.getProgressDrawable().mutate();
        progressDrawable.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(progressDrawable);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports RESULT_CANCELED to whichever activity started this one.
                ResetDataProgressDialog.this.setResult(RESULT_CANCELED);
                ResetDataProgressDialog.this.finish();
            }
        });
        btnCancel.setText("Cancel");

        btnShowDetails = (ToggleButton) findViewById(R.id.btnShowDetails);
        btnShowDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows or hides the log scroll view to match the toggle's checked state.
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
        // Starts the reset task only on the first resume.
        if (resetTask == null) {
            resetTask = new DataResetTask();
            resetTask.execute();
        }
    }

    public class DataResetTask extends AsyncTask<Void, Void, Object> implements ProgressObserver {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lblTitle.setText("Resetting data");
            lblDescription.setText("...");
            progressBar.setVisibility(View.VISIBLE);
            btnRetry.setVisibility(View.GONE);
            btnShowDetails.setVisibility(View.GONE);
            logScroll.setVisibility(View.GONE);
            // While indeterminate, the bar animates rather than filling to the values passed to
            // progress().
            progressBar.setIndeterminate(true);
        }

        @Override
        protected Object doInBackground(Void... voids) {
            new DataProvider(ResetDataProgressDialog.this);
            // Passes the task itself as observer, so the DAO's progress and log calls reach this
            // screen. onPostExecute unboxes the returned object as a Boolean.
            return TerminalDAO.getInstance().deleteAllData(this);
        }


        @Override
        protected void onPostExecute(final Object result) {
            // onPostExecute already runs on the UI thread, so runOnUiThread executes this runnable
            // immediately.
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    if((Boolean) result){
                        try {
                            // A failure to reinitialise is only shown in a toast; the session
                            // reset and the login launch still follow.
                            DataProvider.get(ResetDataProgressDialog.this).initialize();
                        } catch (SQLException e) {
                            Toast.makeText(getApplicationContext(),
                                    e.getLocalizedMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }

                        OroApplication app = OroApplication.getInstance();
                        app.setMenuCategories(null);
                        app.setSelectedCategoryId("-1");
                        app.setSelectedGroupId("-1");
                        OroApplication.getInstance().setSelectedMenuGroups(null);
                        OroApplication.getInstance().setSelectedMenuItems(null);
                        // The store id and token counter are reset together with the menu cache,
                        // so these values from the wiped data are not carried over.
                        AppConfig.put("store_id", null);
                        AppConfig.putInt("next_token_no", 1);
                        Intent myIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the task is
                        // brought forward and the activities above it are removed.
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ResetDataProgressDialog.this.startActivity(myIntent);

                        Toast.makeText(OroApplication.getInstance().getCurrentContext(), "Data reset complete.", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(OroApplication.getInstance().getCurrentContext(), "Data reset failed.", Toast.LENGTH_LONG).show();
                    }
                    // Runs on both outcomes, so a failure also closes this screen after its toast.
                    finish();
                }
            });
        }

        @Override
        public void execute() {
            super.execute();
        }

        @Override
        public void progressStarting(){

        }

        @Override
        public void progress(final int progress, final String description) {
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setProgress(progress);
                    lblDescription.setText(Html.fromHtml("" + description));
                }
            });
        }

        @Override
        public void progressComplete(int count){

        }

        @Override
        public void log(final int resCode, final String message) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // A resCode of 0 is shown in red, and any other code in black.
                    String color = resCode == 0 ? "color='red'" : "color='black'";
                    lblLog.append(Html.fromHtml("<p><font " + color + ">" + message + "</font></p>"));
                }
            });
        }

        @Override
        public Context getContext() {
            return ResetDataProgressDialog.this;
        }
    }
}
