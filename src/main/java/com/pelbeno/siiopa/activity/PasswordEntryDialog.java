/*
 * Collects a numeric PIN from an on-screen keypad and returns the matching user to the caller. On
 * Done, the PIN is encrypted with AESencrp and used as a secret key to look up a user. A request
 * code of -1 additionally requires admin or manager permission. When no user matches and the app
 * has no order types, the PIN is checked against the password stored in AppConfig instead. The
 * static helpers start the screen for a result and pass the caller's request code in the data
 * extra, and that code comes back unchanged in the result.
 */
package com.pelbeno.siiopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.gridlayout.widget.GridLayout;

import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.fragement.BaseFragment;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.dao.UserDAO;
import com.pelbeno.siiopa.util.AESencrp;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.List;

public class PasswordEntryDialog extends Activity {

	/**
	 * Result code used by both requestForManagerPermission helpers, so callers match the outcome
	 * against it.
	 */
	public static final int MANAGER_ADMIN_PERMISSION_REQUEST = 20;
	public static final int CHECK_USER = 19;
	private Button btnDone;
	/**
	 * The caller's request code from the data extra, or 1 when it is absent. It is returned
	 * unchanged in the result, and the value -1 also demands admin or manager permission.
	 */
	private int request;
	private EditText tfPassword;
	private TextView lblErrMsg;

	/**
	 * Set by hasLoginAccess and sent back to the caller. It is null after a failed lookup.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());
		setTitle(getHeaderTitle());
		setFinishOnTouchOutside(false);

		// get passed in values
		Intent data = getIntent();
		request = data.getIntExtra("data", 1);

		tfPassword = (EditText) findViewById(R.id.tfPassword);
		// The field is neither focusable nor enabled, so text reaches it only through the keypad
		// and the clear button.
		tfPassword.setFocusable(false);
		tfPassword.setEnabled(false);

		btnDone = (Button) findViewById(R.id.btnOk);

		Button cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				close();
			}
		});

		lblErrMsg = (TextView) findViewById(R.id.errMsg);

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});

		btnDone.setFocusable(true);
		btnDone.requestFocus();
		btnDone.setPadding(0, 0, 0, 0);
		btnDone.setTop(0);

		GridLayout keyPadLayout = (GridLayout) findViewById(R.id.num_keypad);
		keyPadLayout.setColumnCount(3);
		final int count = keyPadLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			// Every child of the keypad grid is cast to Button and routed to keyPressed, so the
			// grid may hold only buttons.
			Button btn = (Button) keyPadLayout.getChildAt(i);
			btn.setTextColor(Color.BLACK);
			btn.setHeight(btn.getWidth());
			btn.setTypeface(btn.getTypeface(), Typeface.NORMAL);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					keyPressed(v);
				}
			});
		}

		ImageButton backButton = (ImageButton) findViewById(R.id.btnBack);
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back reports a cancelled result carrying an intent for HomeViewActivity, the
					// same as the system back key.
					Intent intent = new Intent(PasswordEntryDialog.this, HomeViewActivity.class);
					setResult(RESULT_CANCELED, intent);
					close();
				}
			});
		}

		ImageButton clearButton = (ImageButton) findViewById(R.id.btnClearText);
		if (clearButton != null) {
			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText et = (EditText) findViewById(R.id.tfPassword);
					String s = et.getText().toString();

					// A tap removes the last character, and a long press below clears the whole
					// entry.
					if (s.length() > 0) {
						et.setText(s.substring(0, s.length() - 1));
					} else {
						et.setText(s);
					}
				}
			});

			clearButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					EditText et = (EditText) findViewById(R.id.tfPassword);
					et.setText("");
					return true;
				}
			});
		}

		TextView lblPinHint = (TextView) findViewById(R.id.lblTitle);
		lblPinHint.setText(Messages.getString(getApplicationContext(), R.string.Please_Enter_Pin));

	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, new Intent(this, HomeViewActivity.class));
		close();
	}

	public String getHeaderTitle() {
		return getString(R.string.Please_Enter_Privileged_Pin);
	}

	/**
	 * Any key first clears a shown error. Labels that parse as integers are appended. C deletes
	 * the last character and X clears all, so with text 12, pressing C leaves 1. Other labels
	 * change nothing.
	 */
	public void keyPressed(View view) {

		if (StringUtils.isNotEmpty(lblErrMsg.getText().toString())) {
			lblErrMsg.setText("");
		}

		EditText et = (EditText) findViewById(R.id.tfPassword);
		String text = et.getText().toString();
		String btnText = ((Button) view).getText().toString();
		try {
			Integer.parseInt(btnText);
			text += btnText;
		} catch (Exception ex) {
			// not a number ignore
		}

		if (btnText.toUpperCase().equalsIgnoreCase("C")) {
			if (text.length() > 0) {
				text = text.substring(0, text.length() - 1);
			}
		} else if (btnText.toUpperCase().equalsIgnoreCase("X")) {
			text = "";
		}

		et.setText(text);
	}

	/**
	 * On failure it shows the incorrect-PIN message and stays open. On success it returns
	 * RESULT_OK with the matched user and the original request code, then closes. A permission
	 * refusal shows both the toast from hasLoginAccess and this message.
	 */
	private boolean doLogin() {

		if (!hasLoginAccess()) {
			lblErrMsg.setText(getString(R.string.Incorrent_Pin));
			return true;
		}

		Intent intent = new Intent();
		intent.putExtra("user", user);
		intent.putExtra("data", request);
		setResult(RESULT_OK, intent);
		close();
		return false;

	}

	private boolean hasLoginAccess() {
		// Reset first so that a user from an earlier attempt is never returned after a failed one.
		user = null;
		String passwordText = tfPassword.getText().toString();
		if (passwordText.isEmpty())
			return false;

		// encrypt password for finding user.
		String encryptedStr;
		try {
			encryptedStr = AESencrp.encrypt(passwordText);
			passwordText = encryptedStr;
		} catch (Exception ex) {
		}

		user = UserDAO.getInstance().findUserBySecretKey(passwordText);
		if (user == null) {
			// The stored-password fallback is tried only when the app has no order types. If it
			// matches, access is granted with user still null, so the result carries no user.
			List<OrderType> orderTypes = OroApplication.getInstance().getOrderTypes();
			if (orderTypes == null || orderTypes.isEmpty()) {
				boolean hasAdminAccess = hasAccessPermission(passwordText);

				if (hasAdminAccess) {
					return true;
				}
			}

			return this.user != null;

		} else if (request == -1 && !user.hasAdminOrManagerPermission()) {
			Toast.makeText(this, getString(R.string.You_Have_No_Permission), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Both user_email and password must be stored in AppConfig, but only the password is compared,
	 * against the decrypted form of the value passed in. A decryption error denies access.
	 */
	private boolean hasAccessPermission(String passwordText) {
		String email = AppConfig.getString("user_email");
		String password = AppConfig.getString("password");

		if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
			return false;
		}

		try {
			String key = AESencrp.decrypt(passwordText);
			if (!password.equals(key)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public int getContentViewId() {
		return R.layout.password_entry_view;
	}

	public void close() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The result arrives in the caller's onActivityResult under MANAGER_ADMIN_PERMISSION_REQUEST.
	 */
	public static void requestForManagerPermission(Activity activity, int request) {
		Intent manInt = new Intent(activity, PasswordEntryDialog.class);
		manInt.putExtra("data", request);
		manInt.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		activity.startActivityForResult(manInt, MANAGER_ADMIN_PERMISSION_REQUEST);
	}

	/**
	 * Same as the Activity overload, but the result is delivered to the fragment.
	 */
	public static void requestForManagerPermission(BaseFragment baseFragment, int request) {
		Intent manInt = new Intent(baseFragment.getContext(), PasswordEntryDialog.class);
		manInt.putExtra("data", request);
		manInt.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		baseFragment.startActivityForResult(manInt, MANAGER_ADMIN_PERMISSION_REQUEST);
	}
}
