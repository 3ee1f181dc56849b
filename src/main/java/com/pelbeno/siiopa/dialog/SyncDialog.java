/*
 * Shows a loading screen while a background task checks the server connection, then reports the
 * outcome. Before the check, ConnectionTask broadcasts status -1 on the application context.
 * Afterwards it broadcasts the response code, stores a connected flag in OroApplication and
 * replaces the spinner with a result line.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.service.PosResponse;
import com.pelbeno.siiopa.sync.DataDownloader;

public class SyncDialog extends Activity  {
	private DataDownloader client;
	private TextView lblConnecting;
	private TextView lblTitle;
	private ProgressBar progressBar;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading_dialog);
		// Broadcasts go through the application's current context rather than this activity.
		context = OroApplication.getInstance().getCurrentContext();
		client = DataDownloader.build(this);

		String title = getIntent().getStringExtra("title");
		lblTitle = (TextView) findViewById(R.id.dialog_info);
		lblConnecting = (TextView) findViewById(R.id.lblConnecting);
		lblTitle.setText(title);
		// The title stays hidden until onPostExecute shows the result text in it.
		lblTitle.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.pb);

		Button btnCancel = (Button) findViewById(R.id.dialog_cancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only finishes with RESULT_CANCELED; nothing here stops the running task.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		new ConnectionTask().execute();
	}

	public class ConnectionTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lblConnecting.setVisibility(View.VISIBLE);
			lblConnecting.setText("Connecting...");
			progressBar.setVisibility(View.VISIBLE);

			Intent intent = new Intent();
			intent.setAction("com.pelbeno.siiopa.connection.string");
			// A status of -1 tells receivers a check is in progress before any response code
			// exists.
			intent.putExtra("connectionStatus", -1);
			context.sendBroadcast(intent);
		}

		@Override
		protected Object doInBackground(Void... params) {

			// Runs off the UI thread; the returned value reaches onPostExecute on the UI thread.
			return client.checkConnection(SyncDialog.this);
		}

		@Override
		protected void onPostExecute(Object result) {
			PosResponse res = (PosResponse) result;

			// Store response status in application object
			int status = 0;
			if(res == null){
				status = 0;
			}else{
				status = res.getResponseCode();
			}

			// Only a positive code counts as connected: a null response maps to 0 and fails, a
			// code of 200 succeeds.
			boolean connected = status > 0 ? true : false;
			OroApplication.getInstance().setConnected(connected);

			Intent intent = new Intent();
			intent.setAction("com.pelbeno.siiopa.connection.string");
			intent.putExtra("connectionStatus", status);
			context.sendBroadcast(intent);

			lblTitle.setVisibility(View.VISIBLE);
			lblConnecting.setVisibility(View.GONE);

			// Html.fromHtml lets the failure message render in red.
			lblTitle.setText(
					Html.fromHtml(
							connected
									? "Successfully connected"
									: "<font color='red'>Failed to connect.</font>"
					)
			);

			progressBar.setVisibility(View.GONE);
		}
	}
}
