/*
 * Dialog-style activity that reads one line of text and returns it as the "value" extra with
 * RESULT_OK, or RESULT_CANCELED on Cancel or Back. Callers start it with showInputDialog, which
 * packs the title, caption, input type and maximum length as extras and uses the input type as the
 * request code. For the password type, OK succeeds only when the typed text, encrypted by
 * AESencrp, equals the stored "password" config value. A title equal to the terminal-name prompt
 * also rejects empty input.
 */
package com.pelbeno.siiopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.AESencrp;
import com.pelbeno.siiopa.util.StringUtils;

public class InputActivity extends Activity {

	/**
	 * Extra keys shared by showInputDialog and onCreate.
	 */
	public static final String DIALOG_TITLE = "dialogTitle";
	public static final String CAPTION = "lblTitlePaneText";

	public static final String INPUT_LENGTH = "inputLength";
	public static final String INPUT_TYPE = "inputType";
	/**
	 * These type codes are also used as request codes; only NUMBER and PASSWORD change the
	 * keyboard, so TEXT and AUTH_CODE get the layout default.
	 */
	public static final int INPUT_TEXT = 31;
	public static final int INPUT_NUMBER = 32;
	public static final int INPUT_PASSWORD = 33;
	public static final int INPUT_AUTH_CODE = 34;

	private TextView lblTitle;
	private TextView lblCaption;
	private Button btnOk;
	private Button btnCancel;
	private EditText tfInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_input_dialog);
		// Only the buttons or Back can close the dialog; touching outside does nothing.
		setFinishOnTouchOutside(false);
		Intent intent = getIntent();
		String title = intent.getStringExtra(DIALOG_TITLE);

		lblTitle = (TextView) findViewById(R.id.dialogTitle);
		if(StringUtils.isNotEmpty(title)) {
			lblTitle.setText(title);
		}

		tfInput = (EditText) findViewById(R.id.textInput);
		String caption = intent.getStringExtra(CAPTION);

		// A missing type extra falls back to INPUT_TEXT.
		int inputType = intent.getIntExtra(INPUT_TYPE, INPUT_TEXT);
		if (inputType == INPUT_NUMBER) {
			tfInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (inputType == INPUT_PASSWORD) {
			tfInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			tfInput.setSelection(tfInput.getText().length());
		}
		// Zero or a negative length means no limit; a length of 4 lets at most 4 characters be
		// typed.
		int inputLength = intent.getIntExtra(INPUT_LENGTH, 0);
		if (inputLength > 0) {
			tfInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(inputLength) });

		}
		lblCaption = (TextView) findViewById(R.id.lblTitlePaneText);
		if(StringUtils.isNotEmpty(caption)) {
			lblCaption.setText(caption);
		}

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final int ok = inputType;
				// A wrong password shows a toast and keeps the dialog open for another try.
				if ((ok == INPUT_PASSWORD) && !hasLoginAccess()) {
					Toast.makeText(InputActivity.this, Messages.getString(InputActivity.this,R.string.Incorrect_Password_Provided), Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The returned value is trimmed, while the password check reads the untrimmed
					// text.
					String value = tfInput.getText().toString().trim();

					String dialogTitle = lblTitle.getText().toString();
					// The check applies only when the title matches the terminal-name prompt,
					// ignoring case.
					if (dialogTitle.equalsIgnoreCase(getString(R.string.Enter_Terminal_Name))) {
						if (StringUtils.isEmpty(value)) {
							PosMessageDialog.showError(InputActivity.this, getString(R.string.Terminal_Name_Cannot_Be_Empty));
							tfInput.setText("");
							return;
						}
					}

					Intent intent = new Intent();
					intent.putExtra("value", value);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();

			}
		});
	}

	private boolean hasLoginAccess() {
		String password = tfInput.getText().toString();
		// Empty input fails at once, without calling the encryption.
		if (password.isEmpty()) {
			return false;
		}
		return hasAccessPermission(password);
	}

	private boolean hasAccessPermission(String password) {
		String registeredPassword = AppConfig.getString("password");
		// With no stored password every attempt fails.
		if (StringUtils.isEmpty(registeredPassword)) {
			return false;
		}
		boolean permit = false;
		try {
		permit = registeredPassword.equals(AESencrp.encrypt(password));
		} catch (Exception e) {
			permit = false;
		}
		if (!permit) {
			return false;
		}

		return true;
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	public static void showInputDialog(Activity activity, String title, String caption, int inputType) {
		showInputDialog(activity, title, caption, inputType, 0);
	}

	public static void showInputDialog(Activity activity, String title, String caption, int inputType, int inputLength) {
		Intent intent = new Intent(activity, InputActivity.class);
		intent.putExtra(DIALOG_TITLE, title);
		intent.putExtra(CAPTION, caption);
		intent.putExtra(INPUT_TYPE, inputType);
		intent.putExtra(INPUT_LENGTH, inputLength);
		// Since the request code equals the input type, the caller's onActivityResult can tell
		// results apart by type, as HomeViewActivity does for INPUT_PASSWORD.
		activity.startActivityForResult(intent, inputType);
	}

}
