/*
 * Refunds the current transaction held by OrderController and returns the refunded amount to the
 * caller. onCreate attaches the current ticket to the transaction and reads the refund amounts
 * from the intent. onResume then starts refund, which calls PosTransactionService.refundTicket on
 * an AsyncTask. On success the activity finishes with RESULT_OK and the amount under
 * REFUNDED_AMOUNT. On failure it hides its content and shows an error dialog that closes the
 * activity when dismissed.
 */
package com.pelbeno.siiopa.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.dialog.SiiopaErrorDialog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.PaymentType;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.ui.views.payment.PosTransactionService;

import java.util.HashMap;

public class RefundProcessActivity extends FragmentActivity {
	private TextView lblTitle;
	private TextView lblDescription;
	private Button btnCancel;
	private ToggleButton btnRetry;
	private TextView lblLog;
	private ScrollView logScroll;
	private ProgressBar progressBar;
	private PosTransaction transaction;

	private double refundAmount;
	private double refundItemTaxAmount;
	private boolean requestProcessing = false;
	/**
	 * Result extra key under which refundComplete returns the refunded amount as a double.
	 */
	public static final String REFUNDED_AMOUNT = "refundedAmount";

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_view);

		setFinishOnTouchOutside(false);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

		Intent intent = getIntent();

		transaction = OrderController.getInstance().getCurrentTransaction();
		// Unlike the early exit in the payment screen, this returns at once, so no view setup runs
		// without a transaction.
		if (transaction == null) {
			finish();
			return;
		}
		// refundTicket receives both the ticket and this transaction, and the transaction now
		// points at that same ticket.
		transaction.setTicket(OrderController.getTicket());

		String title = intent.getStringExtra("title");
		// Missing extras default to 0.
		refundAmount = intent.getDoubleExtra("refundAmount", 0);
		refundItemTaxAmount = intent.getDoubleExtra("refundItemTaxAmount", 0);

		lblTitle = (TextView) findViewById(R.id.lblProgressTitle);
		lblTitle.setText(getString(R.string.Please_Wait));

		lblDescription = (TextView) findViewById(R.id.lblProgressMsg);
		lblDescription.setText(title);

		logScroll = (ScrollView) findViewById(R.id.log);

		lblLog = (TextView) findViewById(R.id.lblLog);
		lblLog.setMovementMethod(new ScrollingMovementMethod());
		lblLog.setText(Html.fromHtml(""));

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		Drawable progressDrawable = progressBar.getProgressDrawable().mutate();
		progressDrawable.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
		progressBar.setProgressDrawable(progressDrawable);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnRetry = (ToggleButton) findViewById(R.id.btnRetry);
		btnCancel.setVisibility(View.GONE);
		btnRetry.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (requestProcessing)
			return;

		doRequestForTransaction();
	}

	private void doRequestForTransaction() {
		progressBar.setVisibility(View.VISIBLE);
		btnRetry.setVisibility(View.GONE);
		logScroll.setVisibility(View.GONE);
		progressBar.setIndeterminate(true);

		refund(false);
	}

	private void refund(final boolean retry) {
		// Set before the background work starts. It is never cleared, so this instance attempts
		// the refund at most once.
		requestProcessing = true;
		new AsyncTask<Void, Void, Exception>() {

			@Override
			protected Exception doInBackground(Void... voids) {
				try {
					// An empty map is passed to refundTicket, and this code does not read it
					// afterwards.
					HashMap<String, String> xmlValMap = new HashMap<>();
					PaymentType paymentType = transaction.getPaymentTypeObj();
					PosTransactionService.getInstance().refundTicket(OrderController.getTicket(), transaction,
							refundAmount, OroApplication.getCurrentUser(), paymentType, xmlValMap);
				}
				catch (Exception e) {
					return e;
				}

				return null;
			}

			@Override
			protected void onPostExecute(final Exception e) {
				super.onPostExecute(e);
				// The result is posted on the UI thread because both refundComplete and showError
				// touch views or finish the activity.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (e == null) {
							refundComplete();
						}
						else {
							showError(e);
						}
					}
				});

			}
		}.execute();
	}

	/**
	 * The caller gets RESULT_OK with the amount taken from the starting intent, not a figure read
	 * back from the service.
	 */
	private void refundComplete() {
		try {

			Intent intent = new Intent();
			intent.putExtra(REFUNDED_AMOUNT, refundAmount);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		catch (Exception e) {
			PosMessageDialog.showSiiopaOkDialog(this, e.getMessage());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void showError(Exception e) {
		// Returns early if the activity is already closing, so no dialog opens over a finishing
		// window.
		if (isFinishing())
			return;

		((LinearLayout) findViewById(R.id.viewWrapper)).setVisibility(View.GONE);
		// The wrapper layout is hidden so only the dialog remains on screen. Closing it finishes
		// without setting a result, so the caller receives RESULT_CANCELED.
		SiiopaErrorDialog errorDialog = new SiiopaErrorDialog(RefundProcessActivity.this,
				new View.OnClickListener() {

					public void onClick(View view) {
						finish();
					}
				});
		errorDialog.setMsg(e.getLocalizedMessage());
		errorDialog.show();
	}

}
