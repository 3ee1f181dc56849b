/*
 * Runs the sign-in screen: onCreate prefills the saved email, and the login button first makes
 * sure READ_PHONE_STATE is granted, then validate and login save the credentials in AppConfig and
 * launch LoginProgressDialog for a result. onActivityResult chains the outcomes: a successful
 * login starts UpdateProgressDialog to sync data, and when that returns the MQTT client subscribes
 * again and HomeViewActivity opens. onResume drops all MQTT subscriptions and caches the store id,
 * which login forwards to the progress dialog.
 */
package com.pelbeno.siiopa.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.dialog.LoginProgressDialog;
import com.pelbeno.siiopa.dialog.UpdateProgressDialog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.service.OroMqttClient;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.AESencrp;
import com.pelbeno.siiopa.util.StringUtils;

public class LoginActivity extends AppCompatActivity {

	/**
	 * Written as 00, an octal literal whose value is 0; each request code must differ so
	 * onActivityResult can tell the returning screens apart.
	 */
	private static final int REQUEST_SIGNIN = 00;
	private static final int REQUEST_CLOUD_CONFIG = 12;
	private static final int LOGIN_REQUEST = 401;
	private static final int UPDATE_DATA = 402;
	/**
	 * Request code for the phone-state permission prompt; onRequestPermissionsResult matches it to
	 * resume the login.
	 */
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 111;

	/**
	 * Filled from AppConfig in onResume only while still empty, so a value found once is kept for
	 * later logins in this activity instance.
	 */
	private String existingStoreId;
	private EditText tfEmail, tfPassword;
	private Button btnLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OroApplication.getInstance().setCurrentContext(this);
		setContentView(R.layout.activity_login);
		tfEmail = findViewById(R.id.input_email);
		// Last email saved by login or sign-up; with the empty default, focus goes to the email
		// field below instead of the password.
		final String userEmail = AppConfig.getString("user_email", "");
		tfEmail.setText(userEmail);

		tfPassword = findViewById(R.id.input_password);

		btnLogin = findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// True means a permission request was just shown, and login then runs from
				// onRequestPermissionsResult instead of here.
				boolean hasNoPermission = needsToPermissionCheck();
				if(!hasNoPermission)
					login();

			}
		});
		TextView signupLink = findViewById(R.id.link_signup);
		ImageButton imageButton = findViewById(R.id.btnSetting);
        // The settings button stays hidden, so doSetCloudServerAddress is reached only through a
        // REQUEST_CLOUD_CONFIG result.
        imageButton.setVisibility(View.GONE);
		signupLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
				// Sign-up returns through REQUEST_SIGNIN; on RESULT_OK onActivityResult fills the
				// fields from what sign-up saved.
				startActivityForResult(intent, REQUEST_SIGNIN);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		TextView btnForgotPassword = findViewById(R.id.btnForgotPassword);
		btnForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToBackOffice();
			}
		});

		if(StringUtils.isNotEmpty(userEmail)) {
			tfPassword.requestFocus();
		}else {
			tfEmail.requestFocus();
		}
	}

	private void goToBackOffice() {
		try {
			// Opens the configured server address in a browser; if no app can handle the view
			// intent a toast is shown, and any other failure is only logged.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getServerAddress()));
			startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Browser not found.", Toast.LENGTH_SHORT).show();
		}catch(Exception e) {
			PosLog.error(getClass(), e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Unsubscribing every topic on each resume stops store messages while this screen is
			// shown, until goToHomeView subscribes again.
			OroMqttClient v1MainActivity = OroMqttClient
					.create(this);
			v1MainActivity.unsubscribeAll();
			if (StringUtils.isEmpty(existingStoreId)) {
				AppConfig appConfig = new AppConfig(getApplicationContext());
				// The catch below keeps a failure in the MQTT or config calls from ending the
				// resume.
				existingStoreId = appConfig.getProperty("store_id");
			}
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}
	}


	private void doSetCloudServerAddress() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		// Set up the input
		final EditText input = new EditText(this);
		// Plain text input for the server address
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		final AppConfig appConfig = new AppConfig(this);
		input.setText(appConfig.getServerAddress());
		input.setPadding(10, 10, 10, 10);
		input.setLeft(20);
		input.setTop(20);
		builder.setView(input);
		// Set up the buttons
		builder.setPositiveButton(Messages.getString(this, R.string.Save),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saved under host.address only on Save; Cancel leaves the stored address
						// unchanged.
						appConfig.put("host.address", input.getText().toString());

					}
				});
		builder.setNegativeButton(Messages.getString(this, R.string.Cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.create().show();
	}

	public void login() {

		// Invalid input ends here with a toast, while the field errors set by validate show what
		// to fix.
		if (validate() == false) {
			onLoginFailed(Messages.getString(this, R.string.Failed_To_Login));
			return;
		}

		String email = tfEmail.getText().toString().trim();
		String password = tfPassword.getText().toString();


		try {
			// Credentials go to AppConfig before the progress dialog starts; only the store id
			// travels in the intent.
			AppConfig.put("user_email", email);
			AppConfig.put("password",
					AESencrp.encrypt(password));

			Intent intent = new Intent(getApplicationContext(),
					LoginProgressDialog.class);

			if (StringUtils.isNotEmpty(existingStoreId)) {
				intent.putExtra("store_id", existingStoreId);
			}
			startActivityForResult(intent, LOGIN_REQUEST);
		} catch (Exception e) {
			// An encryption or launch failure reports the same login-failed message as invalid
			// input.
			onLoginFailed(Messages.getString(this, R.string.Failed_To_Login));
		}
	}

	private boolean needsToPermissionCheck() {
		// Returns true only when the permission is missing on API 23 or later, where runtime
		// requests exist; otherwise it returns false and login proceeds at once.
		int result = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE);
		boolean hasPermission = result == PackageManager.PERMISSION_GRANTED;
		if(!hasPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_ASK_PERMISSIONS);
			return true;
		}
		return false;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			// Login resumes whatever the user answered, since the grant results are not examined.
			case REQUEST_CODE_ASK_PERMISSIONS:

				login();
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Checked before the cancel test, so the home view opens whatever result the sync screen
		// returns, including RESULT_CANCELED.
		if(requestCode == UPDATE_DATA){
			goToHomeView();
			finish();
		}


		// Every other request code stops here when cancelled.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if (requestCode == REQUEST_SIGNIN) {
			if (resultCode == RESULT_OK) {
				final String userEmail = AppConfig.getString("user_email", "");
				final String password = AppConfig.getString("password", "");

				tfEmail.setText(userEmail);
				tfPassword.setText(password);
				// Both fields are locked and focus moves to the login button, so the next press
				// signs in with the values sign-up saved.
				tfEmail.setFocusable(false);
				tfPassword.setFocusable(false);
				btnLogin.setFocusable(true);
				btnLogin.requestFocus();
			}
		} else if (requestCode == REQUEST_CLOUD_CONFIG) {
			if (resultCode == RESULT_OK) {
				this.doSetCloudServerAddress();
			}
		} else if (requestCode == LOGIN_REQUEST) {
			if (resultCode == RESULT_OK) {
				startSyncingData();
			} else if (resultCode == LoginProgressDialog.LOGIN_FAILED) {
				PosMessageDialog.showError(this, data.getStringExtra("msg"));
			}
		}
	}

	private void goToHomeView() {
		// Reloads the store id and subscribes again, reversing the unsubscribeAll from onResume;
		// onActivityResult finishes this screen afterwards.
		OroMqttClient mainActivity = OroMqttClient.create(getApplicationContext());
		mainActivity.loadStoreId();
		mainActivity.subscribeToTopic();
		Intent intent = new Intent(LoginActivity.this, HomeViewActivity.class);
        startActivity(intent);
	}

	private void startSyncingData() {
		final Intent intent = new Intent(LoginActivity.this, UpdateProgressDialog.class);
		// Asks the sync screen to hide its cancel button, so the user waits for the data update
		// before home opens.
		intent.putExtra("hideCancelButton",true);
		LoginActivity.this.startActivityForResult(intent, UPDATE_DATA);
	}

	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of closing the login screen.
		moveTaskToBack(true);
	}

	public void onLoginFailed(String errMsg) {
		Toast.makeText(getBaseContext(), errMsg, Toast.LENGTH_LONG).show();
		btnLogin.setEnabled(true);
	}

	public boolean validate() {
		boolean valid = true;

		String email = tfEmail.getText().toString().trim();
		String password = tfPassword.getText().toString();
		if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			tfEmail.setError(Messages.getString(this, R.string.Enter_Valid_Email_Message));
			valid = false;
		} else {
			tfEmail.setError(null);
		}

		// Fewer than four characters fails, so "abc" is rejected and "abcd" accepted; both checks
		// always run so each field shows its own error.
		if (password.isEmpty() || password.length() < 4) {
			tfPassword.setError(Messages.getString(this, R.string.Password_Length_Msg));
			valid = false;
		} else {
			tfPassword.setError(null);
		}

		return valid;
	}
}
