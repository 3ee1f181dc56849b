/*
 * Edits the server connection and sync settings, checks them, and writes them to shared
 * preferences. onCreate fills the fields from AppConfig, and both buttons run saveSettings. A
 * plain save closes the screen. A test save opens SyncDialog and waits for its answer in
 * onActivityResult, where a result of 1 broadcasts a data update and closes the screen.
 */
package com.pelbeno.siiopa.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.dialog.SyncDialog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.util.POSUtil;

public class ConnectionConfigurationActivity extends SimpleViewActivity {

	private EditText tfUserName;
	private EditText tfUserPassword;
	private EditText tfServerAddress;
	private EditText tfServerPort;
	private EditText tfConnectionTimeout;
	private EditText tfSyncRepeatTime;
	private EditText tfTerminalName;
	/**
	 * Status line where check errors appear in red; nothing clears it, so an old message stays
	 * until another one replaces it.
	 */
	private TextView cmsg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tfServerAddress = (EditText) findViewById(R.id.inputServerAddress);
		tfServerPort = (EditText) findViewById(R.id.inputServerPort);
		tfConnectionTimeout = (EditText) findViewById(R.id.inputConnectionTimeout);
		tfSyncRepeatTime = (EditText) findViewById(R.id.inputSyncRepeatTime);
		tfUserName = (EditText) findViewById(R.id.inputUserName);
		tfUserPassword = (EditText) findViewById(R.id.inputUserPassword);
		tfTerminalName = (EditText) findViewById(R.id.tfTerminalName);
		cmsg =  (TextView) findViewById(R.id.cmsg);
		
		Button button = (Button) findViewById(R.id.btnSave);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings(false);
			}
		});
		
		button = (Button) findViewById(R.id.btnTestConnection);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings(true);
			}
		});
		
		// Port, timeout and sync delay are read through an instance, while the address and string
		// values come from static getters; the numbers are shown as plain decimal text.
		AppConfig appConfig = new AppConfig(this);
		tfServerAddress.setText(AppConfig.getServerAddress());
		tfServerPort.setText(String.valueOf(appConfig.getServerPort()));
		tfConnectionTimeout.setText(String.valueOf(appConfig.getSocketConnectionTimeout()));
		tfSyncRepeatTime.setText(String.valueOf(appConfig.getSyncRepeatDelayTime()));
		tfUserName.setText(AppConfig.getString("user_email"));
		tfUserPassword.setText(AppConfig.getString("password"));
		tfTerminalName.setText(AppConfig.getString("terminal_name"));
	}
	
	/**
	 * testNow decides what follows a successful save: true opens the connection test dialog, false
	 * closes the screen. Checks run in order and stop at the first failure, so only one error
	 * shows at a time.
	 */
	public void saveSettings(boolean testNow) {
		// An exception from any other step is only printed. Because it throws before commit(),
		// nothing is stored in that case.
		try {
			String ip = tfServerAddress.getText().toString();
			if (ip.isEmpty()) {
				showError("Please enter server address");
				return;
			}
			String port = tfServerPort.getText().toString();
			if (port.isEmpty()) {
				showError("Please enter port");
				return;
			}
			int portNumber;
			try {
				// Any text Integer.valueOf accepts passes here, including a leading sign; "80a"
				// throws and shows the valid-port message.
				portNumber = Integer.valueOf(port);
			} catch (NumberFormatException e) {
				showError("Please enter a valid port");
				return;
			}
			int timeout = POSUtil.parseInteger(tfConnectionTimeout.getText().toString());
			// A parsed value of 500 stops here with an error, while 1000 passes.
			if (timeout < 1000) {
				showError("Timeout cannot be less than 1000");
				return;
			}
			// The sync repeat time gets no bound check before it is stored and handed to the
			// application.
			int syncRepeatTime = POSUtil.parseInteger(tfSyncRepeatTime.getText().toString());
			
			AppConfig appConfig = new AppConfig(this);
			SharedPreferences.Editor editor = appConfig.getEditor();
			editor.putString("host.address", ip);
			editor.putString("user_email", tfUserName.getText().toString());
			editor.putString("password", tfUserPassword.getText().toString());
			editor.putString("terminal_name", tfTerminalName.getText().toString());
			editor.putInt("host.port_n", portNumber);
			editor.putInt("host.connect_timeout", timeout);
			editor.putInt("host.sync_delay_time", syncRepeatTime);
			
			// commit writes synchronously, so the values are in storage before the application
			// gets the new sync delay and before the test dialog starts.
			editor.commit();
			OroApplication.getInstance().setSyncRepeatAfter(syncRepeatTime);
			
			if (testNow) {
				// Request code 111 is the one onActivityResult matches.
				startActivityForResult(new Intent(this, SyncDialog.class), 111);
			} else {
				finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled test keeps this screen open.
		if (resultCode == RESULT_CANCELED) return;
		
		switch (requestCode) {
		case 111:

			// Only result code 1 closes the screen; any other non-cancel result leaves it open for
			// more edits. The case then falls into default, which only breaks.
			if (resultCode == 1) {
				OroApplication.broadcastToUpdateData(this);
				finish();
			} 
		default:
			break;
		}
	}
	
	@Override
	public int getContentViewId() {
		return R.layout.connection_setting;
	}

	@Override
	public String getHeaderTitle() {
		return "Connection Setting";
	}
	
	private void showError(String errorMessage) {
		cmsg.setText(errorMessage);
		cmsg.setTextColor(Color.RED);
	}
}
