/*
 * Shows a non-cancelable progress dialog that runs a subclass's work on a background AsyncTask and
 * closes itself when that work ends. The constructor builds the views and then starts the inner
 * ProgressTask. Its background step calls the subclass's processing, passing the task as a
 * ProgressObserver; the work reports progress and log lines through it, and these are applied on
 * the activity's UI thread. When the background step returns, the dialog is dismissed and
 * processComplete is called on the UI thread. Subclasses supply only processing and
 * processComplete.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.connectivity.ProgressObserver;

public abstract class CustomProgressDialog extends Dialog {

    /**
     * The running task, which is also handed to processing and processComplete as their
     * ProgressObserver. It is assigned before execute, so the background step sees it set.
     */
    private final ProgressTask progressObserver;
    private ProgressBar progressBar;
    private TextView lblTitle;
    private TextView lblDescription;
    private Button btnCancel;
    /**
     * Host activity whose UI thread receives progress and log updates and which the observer
     * returns as its Context.
     */
    private Activity activity;
    private TextView lblLog;

    public CustomProgressDialog(Activity activity, String title, String description, int max) {
        super(activity);
        this.activity = activity;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_progress_bar);
        // With the empty onBackPressed, the user has no way to close the dialog; only code
        // dismisses it.
        this.setCancelable(false);

        lblTitle = (TextView) findViewById(R.id.lblProgressTitle);
        lblTitle.setText(title);

        lblDescription = (TextView) findViewById(R.id.lblProgressMsg);
        lblDescription.setText(title);

        lblLog = (TextView) findViewById(R.id.lblLog);
        lblLog.setMovementMethod(new ScrollingMovementMethod());
        lblLog.setText(Html.fromHtml(""));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A max of 0 makes the bar indeterminate because no step count is known. Otherwise
        // progress is read against max: with max 10, a progress of 5 shows half full.
        if(max == 0)
            progressBar.setIndeterminate(true);
        // mutate gives this bar its own drawable state, so the green tint stays on this bar and is
        // not shared with other users of the same drawable.
        Drawable progressDrawable = progressBar.getProgressDrawable().mutate();
        progressDrawable.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(progressDrawable);
        progressBar.setMax(max);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnCancel.setVisibility(View.GONE);

        // The work starts inside the constructor, so processing begins as soon as the dialog
        // object is built.
        progressObserver = new ProgressTask();
        progressObserver.execute();
    }

    /**
     * Dismisses only a dialog that is currently showing. A RuntimeException from dismiss is logged
     * instead of rethrown.
     */
    public static void safeDismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                PosLog.error(CustomProgressDialog.class, e.getMessage());
            }
        }
    }

    public abstract void processComplete(ProgressObserver progressObserver);

    /**
     * Called on the background thread, so it must not touch views directly. Progress and log lines
     * go through the observer's progress and log methods.
     */
    public abstract Object processing(ProgressObserver progressObserver);

    @Override
    public void onBackPressed() {
        // Back press is ignored while the task runs
    }

    public class ProgressTask extends AsyncTask<Void, Void, Object> implements ProgressObserver {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lblDescription.setText("...");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Void... params) {
            return processing(progressObserver);
        }

        @Override
        protected void onPostExecute(Object object) {
            // Dismissing first means processComplete runs with this dialog already closed.
            safeDismiss(CustomProgressDialog.this);
            processComplete(progressObserver);
        }

        @Override
        public void execute() {
            super.execute();
        }

        @Override
        public void progress(final int pValue, final String text) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(pValue);
                    lblDescription.setText(Html.fromHtml("" + text));
                }
            });
        }

        @Override
        public void log(final int resCode, final String msg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A result code of 0 shows the message in red; any other code shows it in
                    // black.
                    String color = resCode == 0 ? "color='red'" : "color='black'";
                    lblLog.append(Html.fromHtml("<p><font " + color + ">" + msg + "</font></p>"));
                }
            });
        }

        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public void progressComplete(int value) {

        }

        @Override
        public void progressStarting() {

        }

    }
}
