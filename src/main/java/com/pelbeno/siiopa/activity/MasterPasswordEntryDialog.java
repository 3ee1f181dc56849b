/*
 * Asks for a password on an on-screen numeric keypad and finishes with RESULT_OK once it is
 * accepted, or RESULT_CANCELED from the cancel button, back arrow or system back. keyPressed
 * builds the text key by key, with C deleting one character, X clearing and LOGIN submitting.
 * doLogin runs hasLoginAccess, which either compares the entry to a fixed string or, when the
 * checkCustomerPin extra is true, compares its AES-encrypted form with the password saved in
 * AppConfig. Layout and title come from overridable getters.
 */
package com.pelbeno.siiopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.util.AESencrp;
import com.pelbeno.siiopa.util.StringUtils;

public class MasterPasswordEntryDialog extends Activity {

	/**
	 * Taken from the checkCustomerPin extra, default false; chooses which check hasLoginAccess
	 * applies.
	 */
	private boolean checkCustomerPinNumber;

	private EditText tfPassword;
	private Button btnDone;
	private TextView lblErrMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and title come from getContentViewId and getHeaderTitle, so a subclass can swap
		// them before any view is looked up.
		setContentView(getContentViewId());
		setTitle(getHeaderTitle());
		checkCustomerPinNumber = getIntent().getBooleanExtra("checkCustomerPin", false);

		tfPassword = (EditText) findViewById(R.id.tfPassword);
		tfPassword.setFocusable(true);

		btnDone = (Button) findViewById(R.id.btnOk);
		lblErrMsg = findViewById(R.id.errMsg);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// doLogin returns true on failure and has already shown the error text itself.
				boolean loginFailed = doLogin();
				if (loginFailed) {
				}
			}
		});
		btnDone.setFocusable(true);
		btnDone.requestFocus();
		btnDone.setPadding(0, 0, 0, 0);
		btnDone.setTop(0);

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				close();
			}
		});

		GridLayout tableLayout = (GridLayout) findViewById(R.id.num_keypad);
		tableLayout.setColumnCount(3);
		// Every child of the keypad grid is cast to Button, so the grid must hold only buttons;
		// each one routes to keyPressed.
		for (int i = 0; i < tableLayout.getChildCount(); i++) {
			Button btn = (Button) tableLayout.getChildAt(i);

			btn.setTextColor(Color.BLACK);
			// Height copies the current width, which can still be 0 before the button has been
			// measured.
			btn.setHeight(btn.getWidth());
			btn.setTypeface(btn.getTypeface(), Typeface.NORMAL);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_keypad_font_size));
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View btn) {
					keyPressed(btn);
				}
			});
		}

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		if(btnBack !=null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The intent is only data returned with the cancel code; nothing is started
					// here.
					Intent resultIntent = new Intent(MasterPasswordEntryDialog.this, HomeViewActivity.class);
					setResult(RESULT_CANCELED, resultIntent);
					close();
				}
			});
		}

		ImageButton btnClearText = (ImageButton) findViewById(R.id.btnClearText);
		if(btnClearText !=null) {
			btnClearText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EditText tfEnterPassword = (EditText) findViewById(R.id.tfPassword);
					String phn = tfEnterPassword.getText().toString();
					// A short tap removes the last character, e.g. "1234" becomes "123"; a long
					// press clears everything.
					tfEnterPassword.setText(phn.length() > 0 ? phn.substring(0, phn.length() - 1) : phn);
				}
			});
			btnClearText.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					EditText tfEnterPassword = (EditText) findViewById(R.id.tfPassword);
					tfEnterPassword.setText("");
					return true;
				}
			});
		}
		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblTitle.setText("Enter Password");
		tfPassword.requestFocus();
	}

	@Override
	public void onBackPressed() {

		final Intent resultIntent = new Intent(MasterPasswordEntryDialog.this, HomeViewActivity.class);
		setResult(RESULT_CANCELED, resultIntent);
		close();
	}

	public void keyPressed(View button) {
		// Any key press clears a shown error message.
		if (StringUtils.isNotEmpty(lblErrMsg.getText().toString())) {
			lblErrMsg.setText("");
		}
		EditText tfEnterPassword = (EditText) findViewById(R.id.tfPassword);
		String text = tfEnterPassword.getText().toString();
		Button b = (Button) button;
		String buttonText = b.getText().toString();
		try {
			// Only numeric labels append; the parse failure for labels like C, X or LOGIN is
			// swallowed so they fall through to the checks below.
			int x = Integer.parseInt(buttonText);
			text += buttonText;
		} catch (Exception e) {

		}
		if (buttonText.toUpperCase().equals("C")) {

			text = text.length() > 0 ? text.substring(0, text.length() - 1) : text;
		} else if (buttonText.toUpperCase().equals("X")) {
			text = "";
		} else if (buttonText.toUpperCase().equals("LOGIN")) {

			// On failure the method returns before setText, keeping the typed text; on success
			// close has already been called.
			boolean loginFailed = doLogin();
			if (loginFailed) {
				return;
			}

		}

		tfEnterPassword.setText(text);
	}

	private boolean doLogin() {

		boolean hasLoginAccess = hasLoginAccess();
		if (!hasLoginAccess) {

			lblErrMsg.setText("Incorrect password.");
			// Returns true when access is denied, the reverse of a success flag.
			return true;
		}

		Intent resultIntent = new Intent(MasterPasswordEntryDialog.this, HomeViewActivity.class);
		setResult(RESULT_OK, resultIntent);
		close();
		return false;
	}

	private boolean hasLoginAccess() {
		String password = tfPassword.getText().toString();
		// An empty entry fails at once without either check.
		if (password.isEmpty()) {
			return false;
		}

		boolean hasAccessPermission = false;
		// With the flag set the entry is checked against the saved user password; otherwise it
		// must equal a fixed string.
		if (checkCustomerPinNumber) {
			hasAccessPermission = hasAccessPermission(password);
		} else {
			// Superuser check against the master password
			hasAccessPermission = password.equals("<MASTER_PASSWORD>");

		}
		return hasAccessPermission;
	}

	private boolean hasAccessPermission(String password) {
		// The entry is encrypted with AESencrp as LoginActivity does when saving, so a match needs
		// the same output for the same input.
		String userPassword = AppConfig.getString("password");
		if (StringUtils.isEmpty(userPassword)) {
			return false;
		}
		try {

			if (!userPassword.equals(AESencrp.encrypt(password))) {
				return false;
			}
		} catch (Exception e) {
			// Any encryption error counts as denial.
			return false;
		}
		return true;
	}

	public void close() {
		// Single exit used by every button and by system back.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public int getContentViewId() {
		return R.layout.password_entry_view;
	}

	public String getHeaderTitle() {
		return "LOGIN";
	}

}
