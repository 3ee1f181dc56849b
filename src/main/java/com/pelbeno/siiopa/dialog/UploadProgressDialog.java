/*
 * Uploads every unsynced ticket while showing progress in the update_view layout. UploadTask loads
 * the list from TicketDAO and passes each ticket to DataUploader with itself as observer. It
 * counts successes in the activity's pValue against ticketCount. onPostExecute compares the two
 * counters to choose the title, and shows Retry only while some tickets remain unsent. The first
 * onResume starts an upload, and each Retry starts a new task whose onPreExecute clears both
 * counters.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.content.Context;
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

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.connectivity.ProgressObserver;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.sync.DataDownloader;
import com.pelbeno.siiopa.sync.DataUploader;

import java.util.List;

public class UploadProgressDialog extends Activity {

	private Button btnCancel;
	private ProgressBar progressBar;
	private DataDownloader client;
	/**
	 * Number of tickets uploaded successfully in the current run; it is also the progress value
	 * shown when the next ticket starts.
	 */
	private int pValue;
	/**
	 * Size of the unsynced list at the start of the run; 0 means there was nothing to upload.
	 */
	private int ticketCount = 0;
	/**
	 * Keeps onResume from starting another upload after the first one; later runs start only from
	 * Retry.
	 */
	private boolean uploadStarted = false;

	private TextView lblTitle, lblDescription, lblLog;
	private ScrollView logScroll;
	private ToggleButton btnShowDetails, btnRetry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_view);
		setFinishOnTouchOutside(false);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		client = DataDownloader.build(this);
		String displayText = getIntent().getStringExtra("title");

		lblTitle = (TextView) findViewById(R.id.lblProgressTitle);
		lblTitle.setText("Uploading...");
		lblDescription = (TextView) findViewById(R.id.lblProgressMsg);
		lblDescription.setText(displayText);

		logScroll = (ScrollView) findViewById(R.id.log);

		lblLog = (TextView) findViewById(R.id.lblLog);
		lblLog.setMovementMethod(new ScrollingMovementMethod());
		lblLog.setText(Html.fromHtml(""));

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		Drawable drawable = progressBar.getProgressDrawable().mutate();
		drawable.setColorFilter(0xFF00FF00, PorterDuff.Mode.SRC_IN);
		progressBar.setProgressDrawable(drawable);
		// Placeholder maximum; doInBackground resets it to the number of tickets found.
		progressBar.setMax(20);


		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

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
				lblTitle.setText(Html.fromHtml("<font color='white'>Uploading...</font>"));
				new UploadTask().execute();
			}
		});

		btnShowDetails.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!uploadStarted) {
			uploadStarted = true;
			new UploadTask().execute();
		}
	}

	public class UploadTask extends AsyncTask<Void, Void, Object> implements ProgressObserver {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			lblDescription.setText("...");
			progressBar.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.GONE);
			btnShowDetails.setVisibility(View.GONE);
			logScroll.setVisibility(View.GONE);

			// Resetting here lets a retry count tickets and successes from zero.
			pValue = 0;
			ticketCount = 0;
		}

		@Override
		public void execute() {
			super.execute();
		}

		@Override
		protected Object doInBackground(Void... params) {

			// The list is read once per run. A null or empty result leaves ticketCount at 0, so
			// the title reports that no ticket was found.
			List<Ticket> unSyncTickets = TicketDAO.getInstance().getUnSyncTickets(true);
			if(unSyncTickets!=null && !unSyncTickets.isEmpty()){
				ticketCount = unSyncTickets.size();
				progressBar.setMax(unSyncTickets.size());
				for (final Ticket ticket : unSyncTickets) {
					// The bar shows successes so far, not the ticket index. For example, with 5
					// tickets where the 2nd fails, the values shown are 0,1,1,2,3 and pValue ends
					// at 4.
					progress(pValue, "Ticket "+ticket.getId());
					// A null result counts as a failure, and the loop moves on to the next ticket
					// without retrying.
					if(DataUploader.get(getApplicationContext()).doUploadTicket(ticket, this)!=null){
						pValue++;
						log(1, ticket.getId()+" has been uploaded.");
					}
				}
			}

			// The return value is not used; the outcome travels through pValue and ticketCount.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					progressBar.setVisibility(View.INVISIBLE);
					lblDescription.setText("");
					btnShowDetails.setVisibility(View.VISIBLE);
					btnCancel.setVisibility(View.VISIBLE);
					btnCancel.setText("Ok");

					// For example, 4 of 5 uploaded gives "Upload Complete" with Retry shown
					// because 5 > 4. 0 of 5 gives the red title plus a toast.
					if(ticketCount==0)
						lblTitle.setText(Html.fromHtml("<font color='green'>No ticket found to upload.</font>"));
					else if(pValue>0)
						lblTitle.setText("Upload Complete");
					else
					{
						lblTitle.setText(Html.fromHtml("<font color='red'>Upload failed</font>"));
						Toast.makeText(OroApplication.getInstance().getCurrentContext(), "Data upload failed. Please check connection and retry.", Toast.LENGTH_LONG).show();
					}
					btnRetry.setVisibility(ticketCount > pValue ? View.VISIBLE : View.GONE);
					btnShowDetails.setChecked(false);
					btnRetry.setChecked(false);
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
					lblDescription.setText(Html.fromHtml((text+"")));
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
					String color="color='black'";
					// Only resCode 0 turns red; the per-ticket success entries logged with code 1
					// appear in black.
					if(resCode==0)
						color="color='red'";
					lblLog.append(Html.fromHtml("<p><font "+color+">"+msg+"</font></p>"));
				}
			});
		}

		@Override
		public Context getContext() {
			return UploadProgressDialog.this;
		}
	}
}
