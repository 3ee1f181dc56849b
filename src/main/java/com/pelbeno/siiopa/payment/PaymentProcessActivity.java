/*
 * Runs a card payment for the current transaction held by OrderController and, on success, settles
 * the ticket and opens a completion screen. onResume starts the request through
 * doRequestForTransaction, which picks a path by the type of the configured gateway. The Dejavoo
 * and PAX paths run on an AsyncTask, while the CardConnect and external-terminal paths open other
 * activities whose results come back through onActivityResult. Each successful path adds the
 * transaction to the ticket, recalculates and settles it, then calls showPaymentCompletionMess.
 * Failures go to showError, or to the timeout options dialog for a PAX timeout or a cancelled
 * child activity.
 */
package com.pelbeno.siiopa.payment;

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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.AuthorizationCodeInputActivity;
import com.pelbeno.siiopa.activity.ErrorMessageActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.config.CardConfig;
import com.pelbeno.siiopa.dejapay.DejavooPayment;
import com.pelbeno.siiopa.dejapay.DejavooProcessor;
import com.pelbeno.siiopa.dialog.ManuallyCardEntryDialog;
import com.pelbeno.siiopa.dialog.OptionDialog;
import com.pelbeno.siiopa.dialog.PaymentCompleteMsgDialog;
import com.pelbeno.siiopa.dialog.SiiopaErrorDialog;
import com.pelbeno.siiopa.dialog.SwipeCardEntryDialog;
import com.pelbeno.siiopa.extension.CardConnectPaymentGateWay;
import com.pelbeno.siiopa.extension.ExternalPaymentGatewayPlugin;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CardReader;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.payment.pax.CardNotProcessedException;
import com.pelbeno.siiopa.payment.pax.PaxPaymentPlugin;
import com.pelbeno.siiopa.payment.pax.PaxProcessor;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.ui.views.payment.SettleTicketProcessor;
import com.pelbeno.siiopa.util.StringUtils;

public class PaymentProcessActivity extends FragmentActivity {

	private TextView lblTitle;
	private TextView lblDescription;
	private Button btnCancel;
	private ToggleButton btnRetry;
	private ToggleButton btnShowDetails;
	private TextView lblLog;
	private ScrollView logScroll;
	private ProgressBar progressBar;
	private PosTransaction transaction;

	/**
	 * Set by the PAX and Dejavoo paths and never cleared here, so when the activity resumes after
	 * a dialog or another activity it does not resend the request. The CardConnect and
	 * external-terminal paths do not set it.
	 */
	private boolean requestProcessing = false;

	/**
	 * Left empty, so the back key does nothing while a payment is on screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_view);

		setFinishOnTouchOutside(false);

		// Locking orientation keeps a rotation from recreating the activity mid-request, which
		// would start a new instance with requestProcessing reset to false.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

		Intent intent = getIntent();

		// The transaction comes from the shared OrderController, not from the intent; the intent's
		// title extra only fills the description label.
		transaction = OrderController.getInstance().getCurrentTransaction();
		if (transaction == null) {
			finish();
		}
		String title = intent.getStringExtra("title");

		lblTitle = (TextView) findViewById(R.id.lblProgressTitle);
		lblTitle.setText("Please swipe your card..");

		lblDescription = (TextView) findViewById(R.id.lblProgressMsg);
		lblDescription.setText(title);

		logScroll = (ScrollView) findViewById(R.id.log);

		lblLog = (TextView) findViewById(R.id.lblLog);
		lblLog.setMovementMethod(new ScrollingMovementMethod());
		lblLog.setText(Html.fromHtml(""));

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// mutate() gives this bar its own drawable state, so the green filter does not tint other
		// views that share the same resource.
		Drawable progressDrawable = progressBar.getProgressDrawable().mutate();
		progressDrawable.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);

		progressBar.setProgressDrawable(progressDrawable);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doRequestForTransaction();
			}
		});
		btnCancel.setText("Cancel");

		btnShowDetails = (ToggleButton) findViewById(R.id.btnShowDetails);
		btnShowDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		btnRetry = (ToggleButton) findViewById(R.id.btnRetry);

		// The button is relabelled and then hidden along with retry, progress and details, so the
		// screen starts with only the title and description; doRequestForTransaction then shows
		// the progress bar.
		btnCancel.setText("Confirm");
		btnCancel.setVisibility(View.GONE);

		btnRetry.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		btnShowDetails.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Once a PAX or Dejavoo request is running, this skips the call, so returning from the
		// timeout dialog or another activity does not start a second charge.
		if (requestProcessing)
			return;

		doRequestForTransaction();
	}

	/**
	 * Dispatches on the runtime type of CardConfig.getPaymentGateway(), checked in the order
	 * Dejavoo, PAX, CardConnect, external plugin; the first match wins.
	 */
	private void doRequestForTransaction() {
		progressBar.setVisibility(View.VISIBLE);
		btnRetry.setVisibility(View.GONE);
		btnShowDetails.setVisibility(View.GONE);
		logScroll.setVisibility(View.GONE);

		progressBar.setIndeterminate(true);

		if (CardConfig.getPaymentGateway() instanceof DejavooPayment) {

			payUsingDejavooPayment();
		}
		else if (CardConfig.getPaymentGateway() instanceof PaxPaymentPlugin) {

			payUsingPax(false);
		}
		else if (CardConfig.getPaymentGateway() instanceof CardConnectPaymentGateWay) {
			payUsingCardConnect();
		}
		else if (CardConfig.getPaymentGateway() instanceof ExternalPaymentGatewayPlugin) {

			payUsingExternalTerminal();

		}
	}

	private void payUsingCardConnect() {
		// The card_input_method setting defaults to Manual, and any other value, compared
		// case-insensitively, opens the swipe dialog. Request codes 78 and 79 have no branch of
		// their own in onActivityResult, so only the result code (cancelled, 2 or 3) decides what
		// follows.
		String cardReaderType = AppConfig.getString("card_input_method", "Manual");
		if (cardReaderType.equalsIgnoreCase("Manual")) {
			Intent intent = new Intent(this, ManuallyCardEntryDialog.class);
			intent.putExtra("transactions", transaction);
			startActivityForResult(intent, 78);
		}
		else {
			Intent intent = new Intent(this, SwipeCardEntryDialog.class);
			intent.putExtra("transactions", transaction);
			startActivityForResult(intent, 79);
		}
	}

	private void payUsingExternalTerminal() {
		// No card is charged on this path: the code typed into the dialog returns under request
		// code 34 and is recorded on the transaction in onActivityResult.
		String description = "Warning: This will not process card. Use third party device to process card and then enter the authorization code here.";
		AuthorizationCodeInputActivity.showInputDialog(this, "Enter authentication code:",
				"Enter authentication code:", description, 34);
	}

	/**
	 * With retry false the terminal is asked to charge or pre-authorise. With retry true it is
	 * first asked whether the earlier attempt went through. onPostExecute runs on the UI thread:
	 * it settles on success, offers the timeout options when the exception message equals TIMEOUT
	 * in any letter case, and otherwise shows the error screen.
	 */
	private void payUsingPax(final boolean retry) {
		requestProcessing = true;
		new AsyncTask<Void, Void, Exception>() {

			@Override
			protected Exception doInBackground(Void... voids) {
				try {
					sendRequestToPaxTerminal(retry);
				}
				catch (Exception e) {
					return e;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);

				if (e == null) {
					paymentDone();

				}
				else {
					if (e != null && e.getMessage() != null && e.getMessage().equalsIgnoreCase("TIMEOUT")) {
						showTimeoutErrorDialog();
					}
					else {
						showError(e);
					}
				}
			}
		}.execute();
	}

	/**
	 * Chooses pre-authorisation or sale from the ticket's order type. On retry, a successful
	 * checkIfTransactionProcessed marks the transaction authorizable or captured without a new
	 * card request. Only CardNotProcessedException leads to a fresh request; any other exception
	 * propagates to payUsingPax.
	 */
	private void sendRequestToPaxTerminal(boolean retry) throws Exception {
		requestProcessing = true;
		PaxProcessor processor = new PaxProcessor(PaymentProcessActivity.this);
		if (transaction.getTicket().getOrderType().isPreAuthCreditCard()) {
			if (!retry) {
				processor.preAuth(transaction);
			}
			else {
				// On retry, first check whether the terminal already processed the transaction
				try {
					processor.checkIfTransactionProcessed(transaction, "AUTH");
					transaction.setAuthorizable(true);
				}
				catch (CardNotProcessedException e) {
					processor.preAuth(transaction);
				}
			}
		}
		else {

			if (!retry) {
				processor.chargeAmount(transaction);
			}
			else {
				try {
					processor.checkIfTransactionProcessed(transaction, "SALE");
					transaction.setCaptured(true);
				}
				catch (CardNotProcessedException e) {
					processor.chargeAmount(transaction);
				}
			}

		}
	}

	/**
	 * Amounts are read before the transaction joins the ticket, so dueAmount is the balance this
	 * payment was meant to cover. For example, due 20.00 and tendered 25.00 give change 5.00 in
	 * showPaymentCompletionMess. Any exception while settling sends the user to the error screen
	 * instead.
	 */
	private void paymentDone() {
		try {

			double dueAmount = OrderController.getTicket().getDueAmount();
			double tenderedAmount = OrderController.getInstance().getCurrentTransaction().getTenderAmount();
			Ticket ticket = OrderController.getTicket();
			ticket.addTotransactions(transaction);
			ticket.calculatePrice();
			SettleTicketProcessor settleTicketProcessor = new SettleTicketProcessor(PaymentProcessActivity.this,
					OroApplication.getCurrentUser());

			settleTicketProcessor.setTicket(ticket);
			settleTicketProcessor.settleTicket(transaction, null);
			showPaymentCompletionMess(ticket, dueAmount, tenderedAmount);
		}
		catch (Exception e) {
			showError(e);
		}
	}

	/**
	 * The buttons are told apart only by their label text, so the option labels set below must
	 * match the strings compared in the listener. RETRY reruns PAX with the processed-check, ENTER
	 * AUTH CODE opens the code dialog under request code 31, and any other button cancels and
	 * finishes.
	 */
	public void showTimeoutErrorDialog() {
		OptionDialog dialog = new OptionDialog(
				"An error occured while processing payment. It may be caused by network or device failure. However, it is possible that payment was actually processed on device. Please select an appropriate action to perform.",
				PaymentProcessActivity.this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Button btn = (Button) v;
						if (btn.getText().toString().equalsIgnoreCase("RETRY")) {
							payUsingPax(true);
						}
						else if (btn.getText().toString().equalsIgnoreCase("ENTER AUTH CODE")) {
							AuthorizationCodeInputActivity.showInputDialog(PaymentProcessActivity.this,
									"Enter authentication code:", "Enter authentication code:",
									31);
						}
						else {
							Toast.makeText(getApplicationContext(), "Payment canceled.", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				}, false);
		dialog.setTitle("Timeout");
		dialog.setOption1("RETRY");
		dialog.setOption2("ENTER AUTH CODE");
		dialog.setCancelText("CANCEL");
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For the external and CardConnect gateways, a cancelled child activity ends this
		// activity. For any other gateway, including a cancelled request-31 code dialog after a
		// PAX timeout, the timeout options are shown again.
		if (resultCode == RESULT_CANCELED) {
			if (CardConfig.getPaymentGateway() instanceof ExternalPaymentGatewayPlugin) {
				finish();
				return;
			}
			else if (CardConfig.getPaymentGateway() instanceof CardConnectPaymentGateWay) {
				finish();
				return;
			}
			showTimeoutErrorDialog();
			return;
		}

		// Codes 31 (after a PAX timeout) and 34 (external terminal) both return the typed code in
		// the value extra and the card type in cardType. An empty code brings the timeout dialog
		// back instead of completing.
		if (requestCode == 31
				|| requestCode == 34) {
			String authCode = data.getStringExtra("value");
			String creditCardType = data.getStringExtra("cardType");

			if (StringUtils.isEmpty(authCode)) {
				Toast.makeText(this, "authentication code cannot be empty.", Toast.LENGTH_SHORT).show();
				showTimeoutErrorDialog();
				return;
			}

			// Marks the payment as captured on an external terminal with the entered code and card
			// type before paymentDone settles it.
			transaction.setCaptured(true);
			transaction.setCardReader(CardReader.EXTERNAL_TERMINAL.name());
			transaction.setCardAuthCode(authCode);
			transaction.setCardType(creditCardType);

			paymentDone();
			finish();

		}
		// Result codes 2 and 3 are handled the same way, whatever the request code, and nothing is
		// settled here. The tender amount is passed as both total and tendered, so for a tender of
		// 25.00 the completion screen shows paid 25.00 and change 0.
		if (resultCode == 2) {

			Ticket ticket = OrderController.getTicket();
			double totalAmount = OrderController.getInstance().getCurrentTransaction().getTenderAmount();
			showPaymentCompletionMess(ticket, totalAmount, totalAmount);
		}
		if (resultCode == 3) {

			Ticket ticket = OrderController.getTicket();
			double totalAmount = OrderController.getInstance().getCurrentTransaction().getTenderAmount();
			showPaymentCompletionMess(ticket, totalAmount, totalAmount);
		}

	}

	/**
	 * finish() comes first, so this activity closes behind the error screen. A null exception,
	 * which the Dejavoo path passes when no card transaction id came back, gives the heading
	 * alone.
	 */
	private void showError(Exception e) {
		finish();
		Intent intent = new Intent(this, ErrorMessageActivity.class);
		StringBuilder sb = new StringBuilder();
		sb.append("<h4>Transaction not complete</h4>");
		if (e != null) {
			sb.append(e.getMessage());
		}
		intent.putExtra("details", sb.toString());
		startActivity(intent);

	}

	private void showErrorDialog(Exception e) {
		SiiopaErrorDialog errorDialog = new SiiopaErrorDialog(PaymentProcessActivity.this,
				new View.OnClickListener() {

					public void onClick(View view) {
						progressBar.setVisibility(View.GONE);
						finish();
					}
				});
		errorDialog.setMsg(e.getLocalizedMessage());
		errorDialog.show();
	}

	/**
	 * Follows the same pattern as the PAX path but has no retry or timeout handling: any
	 * exception, or a null card transaction id after the call, counts as a failure.
	 */
	private void payUsingDejavooPayment() {
		requestProcessing = true;
		new AsyncTask<Void, Void, Exception>() {

			@Override
			protected Exception doInBackground(Void... voids) {
				try {
					requestProcessing = true;
					DejavooProcessor processor = new DejavooProcessor();
					if (transaction.getTicket().getOrderType().isPreAuthCreditCard()) {
						processor.preAuth(transaction);
					}
					else {
						processor.chargeAmount(transaction);

					}
				}
				catch (Exception e) {
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Exception exception) {
				super.onPostExecute(exception);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (exception != null || transaction.getCardTransactionId() == null) {
							showError(exception);
							return;
						}

						// Here the amounts are read before the transaction is added and prices
						// recalculated, as in paymentDone.
						double totalAmount = OrderController.getTicket().getDueAmount();
						double tenderedAmount = OrderController.getInstance().getCurrentTransaction().getTenderAmount();
						Ticket ticket = OrderController.getTicket();
						ticket.addTotransactions(transaction);
						ticket.calculatePrice();
						SettleTicketProcessor settleTicketProcessor = new SettleTicketProcessor(
								PaymentProcessActivity.this,
								OroApplication.getCurrentUser());

						settleTicketProcessor.setTicket(ticket);
						try {
							settleTicketProcessor.settleTicket(transaction, null);
							showPaymentCompletionMess(ticket, totalAmount, tenderedAmount);
						}
						catch (Exception e) {
							// A settle failure shows a toast and then the error screen.
							PosMessageDialog.showToastMessage(getApplicationContext(), "Error", e.getMessage());
							showError(e);
						}
					}
				});

			}
		}.execute();

	}

	/**
	 * Finishes this activity and opens the completion dialog. When tendered exceeds total, the
	 * excess is change and paid equals total; otherwise paid equals tendered and change is 0. For
	 * example, total 20 and tendered 15 give paid 15 and change 0. dueAmount is read from the
	 * ticket at this point, after any settling.
	 */
	private void showPaymentCompletionMess(Ticket ticket, double totalAmount, double tenderedAmount) {
		finish();
		Intent intent = new Intent(getApplicationContext(), PaymentCompleteMsgDialog.class);
		double changeAmount = 0;
		double paidAmount = 0;
		if (tenderedAmount > totalAmount) {
			changeAmount = tenderedAmount - totalAmount;
			paidAmount = totalAmount;
		}
		else {
			paidAmount = tenderedAmount;
		}
		intent.putExtra("totalAmount", totalAmount);
		intent.putExtra("dueAmount", ticket.getDueAmount());
		intent.putExtra("tenderedAmount", tenderedAmount);
		intent.putExtra("paidAmount", paidAmount);
		intent.putExtra("changeAmount", changeAmount);
		startActivityForResult(intent, 7);
	}
}
