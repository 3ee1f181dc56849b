/*
 * Screen for entering payment terminal connection settings: host, port, protocol, auth key,
 * register id and whether the terminal prints. onCreate finds the views and fills them from
 * AppConfig preferences. When nothing is stored, it falls back to http, port 80 and printing on.
 * The OK button runs saveSettings, which checks the fields in order and stops at the first failure
 * with a red message in cmsg. Otherwise it writes each value under its DejavoConfig key and,
 * unless noprint is true, returns the values as intent extras with result code 101. Cancel
 * finishes with RESULT_CANCELED and saves nothing.
 */
package com.pelbeno.siiopa.dejapay;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.SimpleViewActivity;
import com.pelbeno.siiopa.config.AppConfig;

public class DejavooConfigurationActivity extends SimpleViewActivity {

    private EditText tfTerminalIpAddress;
    private EditText tfCGIPort;
    private EditText tfAuthenticationKey;
    private TextView cmsg;
    private CheckBox chkUseAsTerminalPrinter;
    private RadioButton rbHttp;
    private RadioButton rbHttps;
    private EditText tfRegisterId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tfTerminalIpAddress = (EditText) findViewById(R.id.tfTerminalIpAddress);
        tfCGIPort = (EditText) findViewById(R.id.tfCGIPort);
        tfAuthenticationKey = (EditText) findViewById(R.id.tfAuthenticationkey);
        tfRegisterId = (EditText) findViewById(R.id.tfRegisterId);

        rbHttp = (RadioButton) findViewById(R.id.rbHttp);

        rbHttps = (RadioButton) findViewById(R.id.rbHttps);

        cmsg = (TextView) findViewById(R.id.cmsg);

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveSettings(false);
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        chkUseAsTerminalPrinter = (CheckBox) findViewById(R.id.chkUseAsTerminalPrinter);

        AppConfig appConfig = new AppConfig(this);
        tfTerminalIpAddress.setText(appConfig.getString(DejavoConfig.TERMINAL_IP_ADDRESS, "spinpos.net"));
        // The port is stored as an int but shown as text; saveSettings parses it back.
        tfCGIPort.setText(String.valueOf(appConfig.getInt(DejavoConfig.CGI_PORT, 80)));
        tfAuthenticationKey.setText(appConfig.getString(DejavoConfig.AUTHENTICATION_KEY));
        tfRegisterId.setText(appConfig.getString(DejavoConfig.REGISTER_ID));
        String protocol = appConfig.getString(DejavoConfig.PROTOCOL, "http");
        chkUseAsTerminalPrinter.setChecked(appConfig.getBoolean(DejavoConfig.DEFAULT_PRINTER, true));
        // Only a stored "http" or "https" checks a radio. Any other string leaves both unchecked,
        // and a later save then writes https because rbHttp is unchecked.
        rbHttp.setChecked(protocol.equals("http"));
        rbHttps.setChecked(protocol.equals("https"));
    }

    /**
     * With noprint true, the values go only to preferences and the screen stays open. With false,
     * they are also sent back as a result and the activity finishes; the OK button passes false.
     */
    public void saveSettings(boolean noprint) {
        try {

            String txTerminalIpAddress = tfTerminalIpAddress.getText().toString();
            // The host is not trimmed, so a value of only spaces passes this check and is saved as
            // typed.
            if (txTerminalIpAddress.isEmpty()) {
                showError("Please enter server address");
                return;
            }
            String strCgiPort = tfCGIPort.getText().toString();
            // A port of only spaces passes here but fails Integer.valueOf below, which lands in
            // the NumberFormatException handler.
            if (strCgiPort.isEmpty()) {
                showError("Please enter port");
                return;
            }
            String authenticationKey = tfAuthenticationKey.getText().toString().trim();
            // matches("") is true only for an empty string, and trim has already removed outer
            // whitespace. So a blank or all-space key stops at this message.
            if (authenticationKey.matches("")) {
                showError("Please remove white space from AuthKey");
                return;
            }
            if (authenticationKey.isEmpty()) {
                showError("Please enter auth key");
                return;
            }

            // Same trim-then-check as the auth key: a blank register id stops at the first
            // message.
            String registerKey = tfRegisterId.getText().toString().trim();
            if (registerKey.matches("")) {
                showError("Please remove white space from register ID");
                return;
            }
            if (registerKey.isEmpty()) {
                showError("Please enter register key");
                return;
            }

            AppConfig appConfig = new AppConfig(this);
            SharedPreferences.Editor editor = appConfig.getEditor();
            // The protocol is derived from rbHttp alone, so any state with it unchecked is saved
            // as https.
            editor.putString(DejavoConfig.PROTOCOL, rbHttp.isChecked() ? "http" : "https");
            editor.putString(DejavoConfig.TERMINAL_IP_ADDRESS, txTerminalIpAddress);
            // A non-numeric or out-of-int-range port throws NumberFormatException before commit.
            // The catch below shows a message, and nothing is saved.
            editor.putInt(DejavoConfig.CGI_PORT, Integer.valueOf(strCgiPort));
            editor.putString(DejavoConfig.AUTHENTICATION_KEY, authenticationKey);
            editor.putString(DejavoConfig.REGISTER_ID, registerKey);
            editor.putBoolean(DejavoConfig.DEFAULT_PRINTER, chkUseAsTerminalPrinter.isChecked());

            // commit writes synchronously, so the values are in preferences before the result
            // intent is built.
            editor.commit();

            if (noprint == false) {
                Intent returnIntent = new Intent();
                // The explicit component names an activity in this app. The intent is only handed
                // to setResult here, not started.
                returnIntent.setComponent(new ComponentName("com.pelbeno.siiopa", "com.pelbeno.siiopa.activity.CardConfigurationActivity"));
                returnIntent.putExtra(DejavoConfig.PROTOCOL, rbHttp.isChecked() ? "http" : "https");
                returnIntent.putExtra(DejavoConfig.TERMINAL_IP_ADDRESS, txTerminalIpAddress);
                // The port goes out as the string that was typed, not the parsed int stored in
                // preferences, so a receiver must read it as a String extra.
                returnIntent.putExtra(DejavoConfig.CGI_PORT, strCgiPort);
                returnIntent.putExtra(DejavoConfig.AUTHENTICATION_KEY, authenticationKey);
                returnIntent.putExtra(DejavoConfig.REGISTER_ID, registerKey);
                // The caller receives 101 here instead of RESULT_OK.
                setResult(101, returnIntent);
                finish();
            }


        } catch (NumberFormatException ex) {
            showError("Please enter a valid port");
        } catch (Exception ex) {
            // Any other failure is only logged, and no message appears in cmsg.
            ex.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result is ignored, and only request 111 coming back with result code 1 also
        // closes this screen.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == 111 && resultCode == 1) {
            finish();
        }
    }

    /**
     * saveSettings never clears cmsg, so an error stays on screen until another message replaces
     * it.
     */
    private void showError(String message) {
        cmsg.setText(message);
        cmsg.setTextColor(Color.RED);
    }

    @Override
    public int getContentViewId() {
        return R.layout.dejavoo_config;
    }

    @Override
    public String getHeaderTitle() {
        return "Dejavoo Configuration";
    }
}
