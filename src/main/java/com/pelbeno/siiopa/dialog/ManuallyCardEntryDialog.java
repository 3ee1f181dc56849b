/*
 * Takes card details typed by hand and checks them. It writes them onto the PosTransaction passed
 * in the "transactions" extra, then charges or pre-authorizes that transaction on a background
 * task and settles the ticket. The confirm button runs updateValue, fills the transaction fields,
 * disables itself and calls processTransactionUsingCardConnect. On success the activity returns
 * result code 2. On failure it re-enables the button and shows an error dialog. The swipe button
 * instead forwards the same transaction to SwipeCardEntryDialog; a completed swipe is passed to
 * the caller as result code 3, and a cancelled one simply finishes this activity.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.CardConfig;
import com.pelbeno.siiopa.extension.CardProcessor;
import com.pelbeno.siiopa.model.CardReader;
import com.pelbeno.siiopa.model.PaymentType;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.payment.PaymentProcessActivity;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.ui.views.payment.SettleTicketProcessor;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class ManuallyCardEntryDialog extends Activity {
    private TextView lblTitle, lblLog, lblDescription;
    private EditText tfCardNumber;
    /**
     * Set by updateValue from the card number field; the confirm handler reads the field again
     * into its own local of the same name.
     */
    private String cardNumber;
    private EditText tfExpiredMonth;
    private EditText tfExpiredYear;
    private EditText tfName;
    private EditText tfCVV;
    private Button btnConfirmPayment;
    /**
     * month and year are parsed by updateValue as whole numbers, but only month is range-checked
     * (1 to 12), so a year typed as 25 or as 2025 both pass.
     */
    private int month;
    private int year;
    private LinearLayout showProgress;
    private ProgressBar progressBar;
    /**
     * The same instance is filled with card fields and passed to the card processor and the settle
     * processor, and it is also forwarded to the swipe dialog.
     */
    private PosTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_card_entry_layout);

        Intent intent = getIntent();
        // Cast with no null check; the confirm handler and openSwipeDialog both use transaction,
        // so callers must supply this extra.
        this.transaction = (PosTransaction) intent.getSerializableExtra("transactions");

        tfCardNumber = (EditText) findViewById(R.id.tfCreditCardNumber);
        tfExpiredMonth = (EditText) findViewById(R.id.tfExpiredMonth);
        tfExpiredYear = (EditText) findViewById(R.id.tfExpiredYear);
        tfName = (EditText) findViewById(R.id.tfName);
        tfCVV = (EditText) findViewById(R.id.tfCcv);

        showProgress = (LinearLayout) findViewById(R.id.progressLayout);

        final Button btnSwipeCard = (Button) findViewById(R.id.btnSwipeCard);
        btnSwipeCard.setOnClickListener(v -> openSwipeDialog());

        btnConfirmPayment = (Button) findViewById(R.id.btnOk);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // mutate() gives this bar its own drawable state, so the green filter does not tint other
        // views sharing the same drawable.
        Drawable progressDrawable = progressBar.getProgressDrawable().mutate();
        progressDrawable.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(progressDrawable);

        btnConfirmPayment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops at the first failed check; updateValue has already shown a toast naming
                // the problem.
                if (!updateValue()) {
                    return;
                }
                String cardNumber = tfCardNumber.getText().toString();
                String cardHolderName = tfName.getText().toString();
                String expMonth = tfExpiredMonth.getText().toString();
                String expYear = tfExpiredYear.getText().toString();
                String cvv = tfCVV.getText().toString();

                // Marks the transaction as manually entered, not yet captured, on the configured
                // gateway, and always as a credit card whatever number was typed.
                transaction.setCaptured(false);
                transaction.setCardMerchantGateway(CardConfig.getPaymentGateway().getProductName());
                transaction.setCardReader(CardReader.MANUAL.name());
                transaction.setCardHolderName(cardHolderName);
                transaction.setCardNumber(cardNumber);
                transaction.setCardExpMonth(expMonth);
                transaction.setCardExpYear(expYear);
                transaction.setCardCVV(cvv);
                transaction.setCardType(PaymentType.CREDIT_CARD.name());

                // Disabled so a second tap cannot start another charge while the task runs; only
                // the failure path turns it back on.
                btnConfirmPayment.setEnabled(false);
                processTransactionUsingCardConnect(transaction);
            }
        });
        btnConfirmPayment.setVisibility(View.VISIBLE);

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * Request code 19 is the one onActivityResult checks before passing the swipe result on.
     */
    private void openSwipeDialog() {
        Intent intent = new Intent(this, SwipeCardEntryDialog.class);
        intent.putExtra("transactions", transaction);
        startActivityForResult(intent, 19);
    }

    /**
     * Checks in order: card number, holder name, CVV, expiry parsing, month range. It shows a
     * toast and returns false at the first failure. Number, name and CVV are only checked for
     * emptiness. For example, month "13" parses but fails the range check, while "ab" fails the
     * parse.
     */
    private boolean updateValue() {
        cardNumber = String.valueOf(tfCardNumber.getText());
        if (StringUtils.isEmpty(cardNumber)) {
            Toast.makeText(this, "Please enter valid card number.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (StringUtils.isEmpty(tfName.getText().toString())) {
            Toast.makeText(this, "Please enter card holder name.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (StringUtils.isEmpty(tfCVV.getText().toString())) {
            Toast.makeText(this, "Please enter CVV number.", Toast.LENGTH_LONG).show();
            return false;
        }
        String monthString = tfExpiredMonth.getText().toString();
        String yearString = tfExpiredYear.getText().toString();

        try {
            // Both parses share one catch, so an empty or non-numeric value in either field gives
            // the same expiry message.
            this.month = Integer.parseInt(monthString);
            this.year = Integer.parseInt(yearString);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please enter valid expiry month and year", Toast.LENGTH_LONG).show();
            return false;
        }
        final Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int curMonth = cal.get(Calendar.MONTH) + 1;
        int curYear = cal.get(Calendar.YEAR);

        if (month > 12 || month < 1) {
            Toast.makeText(this, "Please enter valid month", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any cancelled child result also closes this dialog without setting a result, so the
        // caller sees the cancel too.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }

        // A completed swipe is reported upward with result code 3, distinct from the code 2 used
        // after a manual charge.
        if (requestCode == 19) {
            Intent response = new Intent(this, PaymentProcessActivity.class);
            setResult(3, response);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * onPreExecute shows the indeterminate progress UI. doInBackground charges and settles,
     * returning any exception instead of throwing it. onPostExecute judges success from that
     * exception and the card transaction id.
     */
    private void processTransactionUsingCardConnect(PosTransaction transaction) {

        final SettleTicketProcessor processor = OrderController.getInstance().getSettleTicketProcessor();

        AsyncTask<Void, Void, Exception> worker = new AsyncTask<Void, Void, Exception>() {

            protected void onPreExecute() {
                super.onPreExecute();

                // Stops a touch outside the window from finishing the activity while the charge is
                // in flight.
                setFinishOnTouchOutside(false);
                ((TextView) findViewById(R.id.lblProgressTitle)).setText("Payment processing");
                showProgress.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
            }

            protected Exception doInBackground(Void... arg0) {
                OrderController.getTicket().getDueAmount();
                OrderController.getInstance().getCurrentTransaction().getTenderAmount();

                CardProcessor cardProcessor = CardConfig.getPaymentGateway().getProcessor();

                // Amounts are applied to the transaction before either gateway call is made.
                processor.setTransactionAmounts(transaction);
                try {
                    // The ticket's order type decides between a pre-authorization and an immediate
                    // charge; either way the ticket is settled afterwards with a null second
                    // argument.
                    if (processor.getTicket().getOrderType().isPreAuthCreditCard()) {
                        cardProcessor.preAuth(transaction);
                    } else {
                        cardProcessor.chargeAmount(transaction);
                    }

                    processor.settleTicket(transaction, null);
                } catch (Exception e) {
                    // A failure from the gateway or from settling is returned as the task result,
                    // so onPostExecute reports it on the UI thread.
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception exception) {
                super.onPostExecute(exception);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Success needs both no exception and a card transaction id on the
                        // transaction. A call that returns normally but leaves the id null counts
                        // as a failure, and showErrorDialog then falls back to its default
                        // message.
                        if (exception == null && transaction.getCardTransactionId() != null) {

                            OrderController.getInstance().getCurrentTransaction().getTenderAmount();

                            try {
                                Intent intent = new Intent(ManuallyCardEntryDialog.this, PaymentProcessActivity.class);

                                // Result code 2 tells the caller the manual charge completed.
                                setResult(2, intent);
                                finish();
                            } catch (Exception e) {
                                PosMessageDialog.showToastMessage(getApplicationContext(), "Error", e.getMessage());
                            }

                        } else {
                            btnConfirmPayment.setEnabled(true);
                            showErrorDialog(exception);
                        }
                        // Hides the progress layout on both outcomes.
                        showProgress.setVisibility(View.GONE);
                    }
                });

            }

        };

        worker.execute();
    }

    /**
     * Shows the exception's localized message when there is an exception, else a generic failure
     * text; the dialog's click listener adds no action of its own.
     */
    private void showErrorDialog(Exception exception) {
        SiiopaErrorDialog errorDialog = new SiiopaErrorDialog(ManuallyCardEntryDialog.this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        errorDialog.setMsg(exception != null ? exception.getLocalizedMessage() : "Card transaction failed.");
        errorDialog.show();
    }
}
