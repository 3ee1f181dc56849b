/*
 * Wraps a full data sync in a progress dialog, feeding the sync's progress and log callbacks into
 * a progress bar, a status line and an HTML log. DownloadTask turns the sync outcome into a
 * PosResponse, and onPostExecute reads its code and message through getResponseCode and
 * getResponseText to choose a success or failure title. After each run, when a customerId is
 * configured, it reloads the current user from UserDAO. It then either reports a deactivated
 * terminal, shows the 510 store error, or broadcasts a data update. The syncSuccess flag set there
 * is what the Cancel/Ok button hands back to the caller of a reset request.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.StoreSubscriptionException;
import com.pelbeno.siiopa.activity.SettingListActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.connectivity.ProgressObserver;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.dao.UserDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.service.PosResponse;
import com.pelbeno.siiopa.sync.SyncService;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity shown as a dialog that runs SyncService.sync in a DownloadTask and reports the outcome.
 * The sync starts on the first onResume; Retry starts another.
 */
public class UpdateProgressDialog extends Activity {

	private Button btnCancel;
	private TextView lblDescription;
	private ProgressBar progressBar;

	private TextView lblTitle, lblLog;
	private ScrollView logScroll;
	private ToggleButton btnShowDetails;

	/**
	 * Set only in onPostExecute, so it stays false if the user leaves before a run finishes; it is
	 * sent back as the "result" extra only for reset requests.
	 */
	private boolean syncSuccess;
	/**
	 * Read from the "hideCancelButton" extra. When true, the Cancel/Ok button is never shown and
	 * the activity finishes itself as soon as a run completes.
	 */
	private boolean hideCancelButton;
	/**
	 * Keeps onResume from starting a second sync each time the activity comes back to the
	 * foreground; later runs start only from Retry.
	 */
	private boolean syncStarted = false;
	private ToggleButton btnRetry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_view);
		setFinishOnTouchOutside(false);

		// SCREEN_ORIENTATION_LOCKED holds the activity at whatever rotation it currently has.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		String displayText = getIntent().getStringExtra("title");
		boolean dataResetRequest = getIntent().getBooleanExtra("resetRequest", false);
		hideCancelButton = getIntent().getBooleanExtra("hideCancelButton", false);

		lblTitle = (TextView) findViewById(R.id.lblProgressTitle);
		lblTitle.setText(getString(R.string.Syncing_Data));
		lblDescription = (TextView) findViewById(R.id.lblProgressMsg);
		lblDescription.setText(displayText);

		logScroll = (ScrollView) findViewById(R.id.log);

		lblLog = (TextView) findViewById(R.id.lblLog);
		lblLog.setMovementMethod(new ScrollingMovementMethod());
		lblLog.setText(Html.fromHtml(""));

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// mutate() gives this bar its own drawable state, so the green filter does not carry over
		// to other views sharing the same drawable.
		Drawable drawable = progressBar.getProgressDrawable().mutate();
		drawable.setColorFilter(0xFF00FF00, PorterDuff.Mode.SRC_IN);
		progressBar.setProgressDrawable(drawable);
		// With a max of 100, a progress value of 40 from the sync fills the bar to 40%.
		progressBar.setMax(100);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches report RESULT_CANCELED, so a reset-request caller has to read the
				// "result" extra to learn whether the last sync succeeded.
				if (dataResetRequest) {
					Intent intent = new Intent(UpdateProgressDialog.this, SettingListActivity.class);
					intent.putExtra("result", syncSuccess);
					setResult(RESULT_CANCELED, intent);
					finish();
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});

		if (hideCancelButton) {
			btnCancel.setVisibility(View.GONE);
		}

		btnShowDetails = (ToggleButton) findViewById(R.id.btnShowDetails);
		btnShowDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logScroll.setVisibility(btnShowDetails.isChecked() ? View.VISIBLE : View.GONE);
			}
		});

		btnRetry = (ToggleButton) findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the title back to white, because a failed run leaves it red. The new task's
				// onPreExecute hides Retry again while that run is in progress.
				lblTitle.setText(Html.fromHtml("<font color='white'>" + getString(R.string.Syncing_Data) + "</font>"));
				new DownloadTask().execute();
			}
		});

		btnShowDetails.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!syncStarted) {
			syncStarted = true;
			new DownloadTask().execute();
		}
	}

	// Back navigation is disabled while the dialog is shown.
	@Override
	public void onBackPressed() {

	}

	/**
	 * Runs one sync on a worker thread and also acts as that sync's ProgressObserver. Its progress
	 * and log callbacks come in from the worker and are posted to the UI thread with
	 * runOnUiThread.
	 */
	public class DownloadTask extends AsyncTask<Void, Void, Object> implements ProgressObserver {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			lblDescription.setText("...");
			progressBar.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.GONE);
			btnShowDetails.setVisibility(View.GONE);
			logScroll.setVisibility(View.GONE);
		}

		@Override
		public void execute() {
			super.execute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				// Blocks the worker until the sync ends; while it runs, progress is reported back
				// through this observer.
				SyncService.sync(this);

				return PosResponse.success();

			} catch (StoreSubscriptionException e) {

				// Code 510 is handled by onPostExecute as a finished sync, with the exception
				// message then shown in an error dialog.
				return PosResponse.buildResponse(510, e.getMessage());

			} catch (Exception e) {

				PosLog.error(getClass(), e);
				// Code 0 covers any other exception, which is logged here. Because its message is
				// not "success", onPostExecute shows Sync Failed and offers Retry.
				return PosResponse.buildResponse(0, e.getMessage());

			}
		}

		@Override
		protected void onPostExecute(final Object dataObj) {
			// onPostExecute already runs on the UI thread, and there runOnUiThread executes the
			// Runnable immediately.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int code = getResponseCode(dataObj);
					String msg = getResponseText(dataObj);

					progressBar.setVisibility(View.INVISIBLE);
					lblDescription.setText("");
					if (!hideCancelButton) {
						btnCancel.setVisibility(View.VISIBLE);
						btnCancel.setText(getDisplayString(R.string.Ok));
					}

					// Outcome depends on the message text and the code. For example, code 0 with
					// message "timeout" gives the red failure title and Retry, while code 510 with
					// any message gives Sync Complete.
					if (!msg.equals("success") && code != 510) {
						syncSuccess = false;
						btnRetry.setVisibility(View.VISIBLE);
						lblTitle.setText(Html.fromHtml("<font color='red'>" + getDisplayString(R.string.Sync_Failed) + "</font>"));
					} else {
						syncSuccess = true;
						btnRetry.setVisibility(View.GONE);
						lblTitle.setText(getDisplayString(R.string.Sync_Complete));
					}

					// With no customerId, the title is overwritten as failed whatever the sync
					// returned. syncSuccess keeps the value set above.
					String customerId = AppConfig.getString("customerId");
					if (StringUtils.isNotEmpty(customerId)) {
						// In multiuser mode, the signed-in user is re-read by its own id.
						// Otherwise, the customerId itself is the id loaded as current user.
						if (OroApplication.getInstance().isEnableMultiuser()) {
							User user = OroApplication.getCurrentUser();
							if (user != null) {
								String userId = user.getId();
								OroApplication.getInstance().setCurrentUser(UserDAO.getInstance().getUser(userId));
							}
						} else {
							OroApplication.getInstance().setCurrentUser(UserDAO.getInstance().getUser(customerId));
						}

						// Reads the terminal again after the sync. A deactivated terminal takes
						// precedence over both the 510 error and the update broadcast.
						Terminal terminal = DataProvider.get(getContext()).getTerminal(OroApplication.getInstance().getTerminal().getId());
						if (terminal != null && !terminal.isActive()) {
							PosMessageDialog.showTerminalDeactivatedMessage(UpdateProgressDialog.this);
						} else if (code == 510) {
							PosMessageDialog.showError(UpdateProgressDialog.this, msg);
						}else {
							OroApplication.broadcastToUpdateData(OroApplication.getInstance().getCurrentContext());
						}
					} else {
						lblTitle.setText(Html.fromHtml("<font color='red'>" + getDisplayString(R.string.Sync_Failed) + "</font>"));
						Toast.makeText(OroApplication.getInstance().getCurrentContext(), getDisplayString(R.string.Data_Update_Failed), Toast.LENGTH_LONG).show();
					}
					// When the cancel button is hidden, the dialog has no way to be dismissed, so
					// it closes itself. Otherwise both toggles are unchecked for the next run.
					if (hideCancelButton) {
						finish();
					} else {
						btnShowDetails.setChecked(false);
						btnRetry.setChecked(false);
					}
				}
			});
		}

		@Override
		public void progressStarting() {

		}

		@Override
		public void progress(final int pValue, final String text) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setProgress(pValue);
					// Concatenating with "" turns a null text into the string "null" before it is
					// parsed as HTML.
					lblDescription.setText(Html.fromHtml((text + "")));
				}
			});

		}

		@Override
		public void progressComplete(int value) {

		}

		@Override
		public void log(final int resCode, final String msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String color = "color='black'";
					// Entries with resCode 0 are red and every other code is black; msg is
					// inserted into the markup as-is, so any HTML it contains is rendered.
					if (resCode == 0)
						color = "color='red'";
					lblLog.append(Html.fromHtml("<p><font " + color + ">" + msg + "</font></p>"));
				}
			});
		}

		@Override
		public Context getContext() {
			return UpdateProgressDialog.this;
		}

		public String getDisplayString(int resId) {
			return getString(resId);
		}
	}

	/**
	 * Takes "responseCode" from a JSONObject, or otherwise casts the object to PosResponse. A null
	 * input or a JSONException yields 404.
	 */
	private int getResponseCode(Object obj) {
		if (obj == null) {
			return 404;
		}
		int code = 404;
		try {
			if (obj instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) obj;
				code = (int) jsonObject.get("responseCode");
			} else {
				PosResponse posResponse = (PosResponse) obj;
				code = posResponse.getResponseCode();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Mirrors getResponseCode for the message. A null input or a JSONException yields "", which
	 * onPostExecute counts as a failure unless the code is 510.
	 */
	private String getResponseText(Object obj) {
		if (obj == null) {
			return "";
		}
		String msg = "";
		try {
			if (obj instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) obj;
				msg = jsonObject.get("msg").toString();
			} else {
				PosResponse posResponse = (PosResponse) obj;
				msg = posResponse.getMsg().toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

}
