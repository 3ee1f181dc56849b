/*
 * Edits the Pax payment terminal connection settings: address, port and timeout. Values are loaded
 * from AppConfig when the screen opens. Save runs saveSettings in a background AsyncTask behind a
 * progress dialog. saveSettings records its outcome in the msg and success fields, which
 * onPostExecute then shows on the UI thread.
 */
package com.pelbeno.siiopa.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;

import java.util.ArrayList;

public class PaxConfigurationActivity extends SimpleViewActivity {

	private EditText tfIpAddress;
	private EditText tfPort;
	private EditText tfTimeout;
	private TextView cmsg;
    /**
     * Outcome text written by saveSettings and shown by onPostExecute. It is empty after a
     * successful save.
     */
    private String msg;
    /**
     * Set to 1 by a successful save and checked in onPostExecute to colour the message and close
     * the screen.
     */
    private int success;
    private ProgressDialog pDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<String> paymentProviders =  new ArrayList<String>();

		paymentProviders.add("Authorize.Net");
		paymentProviders.add("Pax");

		tfIpAddress = (EditText) findViewById(R.id.inputServerAddress);
		tfPort = (EditText) findViewById(R.id.inputServerPort);
		tfTimeout = (EditText) findViewById(R.id.inputTimeOut);
		cmsg = (TextView) findViewById(R.id.cmsg);

		Button saveButton = (Button) findViewById(R.id.btnOk);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new SettingTask().execute();

			}
		});

		Button cancelButton = (Button) findViewById(R.id.btnCancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaxConfigurationActivity.this.finish();
			}
		});

		// Fields start from the values AppConfig already holds, with port and timeout converted to
		// text.
		AppConfig appConfig = new AppConfig(this);
		tfIpAddress.setText(appConfig.getPaxIpAddress());
		tfPort.setText(String.valueOf(appConfig.getPaxPort()));
		tfTimeout.setText(String.valueOf(appConfig.getPaxConnectionTimeout()));
	}

	/**
	 * Checks the address first, then the port, so only the first missing value is reported. The
	 * timeout is stored as typed, even when empty.
	 */
	public void saveSettings() {

		try {
			String address = tfIpAddress.getText().toString();
			String port = tfPort.getText().toString();
			String timeout = tfTimeout.getText().toString();
			if (address.isEmpty()) {
				msg = "Please enter ip address";
			} else if (port.isEmpty()) {
				msg = "Please enter port";
			} else {
				AppConfig appConfig = new AppConfig(this);
				SharedPreferences.Editor editor = appConfig.getEditor();
				// These keys are written through AppConfig's editor, the same store the fields
				// were loaded from.
				editor.putString("pax.address", address);
				// The port is stored as an int and the timeout as a string. A non-numeric or
				// out-of-range port throws here, so nothing is committed and an error message is set.
				editor.putInt("pax.port", Integer.valueOf(port));
				editor.putString("pax.timeout", timeout);
				// commit writes synchronously, which runs on the worker thread here because this
				// is called from doInBackground.
				editor.commit();
				msg = "";
				success = 1;

			}
		} catch (NumberFormatException ex) {
			msg = "Please enter a valid port";
		} catch (Exception ex) {
			// Other errors are only logged, leaving msg and success unchanged.
			ex.printStackTrace();
		}
	}

	@Override
	public int getContentViewId() {
		return R.layout.pax_config;
	}

	@Override
	public String getHeaderTitle() {
		return "Pax Configuration";
	}

	/**
	 * Shows a cancelable progress dialog, runs saveSettings off the UI thread, then dismisses the
	 * dialog and reports the result.
	 */
	class SettingTask extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(PaxConfigurationActivity.this);
			pDialog.setMessage("Saving settings..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Saving the settings
		 * */
		protected String doInBackground(String... args) {

			saveSettings();
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// The message shows red unless the save succeeded, in which case it turns green and a
			// toast confirms.
			cmsg.setText(msg);
			cmsg.setTextColor(Color.RED);
			if(success ==1){
				cmsg.setTextColor(Color.GREEN);
				Toast.makeText(getApplicationContext(), "Sucessfully saved", Toast.LENGTH_SHORT).show();
			}

			// The screen closes only after a successful save, so a failure message stays visible.
			if (success == 1) {
				finish();
			}
		}
	}
}
