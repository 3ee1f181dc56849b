/*
 * Runs a card-swipe payment screen as an Activity. Track data typed into the input field, followed
 * by Enter or the OK button, triggers doConfirm. The PosTransaction arrives in the "transactions"
 * extra, is filled with the track and card details, and is charged or pre-authorized in the
 * background before the ticket is settled. Success ends the activity with result code 3. Manual
 * entry is handed to ManuallyCardEntryDialog, whose non-canceled result ends this one with result
 * code 2. Any canceled child result ends it without setting a result.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class SwipeCardEntryDialog extends Activity {
    private EditText tfCardData;
    private Button btnConfirmPayment;
    /**
     * Read from the "transactions" extra in onCreate. doConfirm fills it, the background task
     * charges it and openManualDialog forwards it.
     */
    PosTransaction transaction;
    private ProgressBar progressBar;
    private LinearLayout showProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_card_layout);
        transaction = (PosTransaction)getIntent().getSerializableExtra("transactions");
        tfCardData = (EditText) findViewById(R.id.swipeInputData);
        btnConfirmPayment = (Button) findViewById(R.id.btnOk);
        Button btnManualInput = (Button) findViewById(R.id.btnManualInput);
        showProgress = (LinearLayout) findViewById(R.id.progressDialog);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btnManualInput.setOnClickListener(view -> openManualDialog());
        btnConfirmPayment.setOnClickListener(view -> doConfirm());
        btnConfirmPayment.setVisibility(View.VISIBLE);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        btnCancel.setVisibility(View.VISIBLE);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tfCardData.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Confirm once per Enter press, not again on key release
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    doConfirm();
                }
                return false;
            }
        });
    }

    private void doConfirm() {
        // The disabled button doubles as an in-flight flag, so a second Enter or click during
        // processing is ignored. An empty track shows a toast and stops.
        if (!btnConfirmPayment.isEnabled() || !updateValue()) {
            return;
        }
        // Stays disabled until the background task fails and re-enables it; on success the
        // activity finishes instead.
        btnConfirmPayment.setEnabled(false);
        String cardData = tfCardData.getText().toString();
        // The track, an uncaptured state, the configured gateway's product name, the SWIPE reader
        // and the credit-card type are all recorded before the charge starts.
        transaction.setCardTrack(cardData);
        transaction.setCaptured(false);
        transaction.setCardMerchantGateway(CardConfig.getPaymentGateway().getProductName());
        transaction.setCardReader(CardReader.SWIPE.name());
        transaction.setCardType(PaymentType.CREDIT_CARD.name());

            //Charging amount
            processTransactionUsingCardConnect(transaction);

    }

    private void openManualDialog(){
        // Request code 19 is matched in onActivityResult; the same transaction goes along in the
        // "transactions" extra.
        Intent i = new Intent(SwipeCardEntryDialog.this,ManuallyCardEntryDialog.class);
        i.putExtra("transactions",transaction);
        startActivityForResult(i,19);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any canceled child result also closes this activity with no result set.
        if(resultCode == RESULT_CANCELED){
            finish();
            return;
        }

        // Only the manual-entry request leads to result 2. The child's data intent is not passed
        // on; a new intent naming PaymentProcessActivity is returned instead. Other request codes
        // with a non-canceled result leave this activity open.
        if(requestCode == 19){
            Intent i = new Intent(SwipeCardEntryDialog.this, PaymentProcessActivity.class);

            setResult(2,i);
            finish();
        }
    }

    /**
     * Only emptiness is checked; any non-empty text counts as card data.
     */
    private boolean updateValue() {

        String cardData = tfCardData.getText().toString();
        if (StringUtils.isEmpty(cardData)) {
            Toast.makeText(this, "Please enter valid card.", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    private void processTransactionUsingCardConnect(PosTransaction posTransaction) {
        // Fetched on the UI thread and captured by the task, so the background and result steps
        // use the same processor.
        SettleTicketProcessor settleTicketProcessor = OrderController.getInstance().getSettleTicketProcessor();

        AsyncTask<Void, Void, Exception> viewProfileTask = new AsyncTask<Void, Void, Exception>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Keeps an outside touch from finishing the activity while the charge runs.
                setFinishOnTouchOutside(false);
                ((TextView) findViewById(R.id.lblProgressTitle)).setText("Payment processing");
                showProgress.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
            }

            @Override
            protected Exception doInBackground(Void... params) {

                OrderController.getTicket().getDueAmount();
                OrderController.getInstance().getCurrentTransaction().getTenderAmount().doubleValue();
                CardProcessor cardProcessor = CardConfig.getPaymentGateway().getProcessor();
                // Amounts are set before the call is chosen. Order types flagged for credit-card
                // pre-auth get preAuth, all others get chargeAmount. settleTicket runs only if
                // that call did not throw.
                settleTicketProcessor.setTransactionAmounts(posTransaction);
                try {
                    if (settleTicketProcessor.getTicket().getOrderType().isPreAuthCreditCard()) {
                        cardProcessor.preAuth(posTransaction);
                    } else {
                        cardProcessor.chargeAmount(posTransaction);
                    }
                    settleTicketProcessor.settleTicket(posTransaction, null);
                } catch (Exception e) {
                    // Exceptions are returned, not thrown, so onPostExecute on the UI thread can
                    // show them and re-enable the button.
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception result) {
                super.onPostExecute(result);
                // onPostExecute already runs on the UI thread, so runOnUiThread executes this
                // block at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs both no exception and a card transaction id from the
                        // processor. Only then is result 3 returned.
                        if (result == null && posTransaction.getCardTransactionId() != null) {

                            OrderController.getInstance().getCurrentTransaction().getTenderAmount().doubleValue();
                            try {
                                Intent i = new Intent(SwipeCardEntryDialog.this, PaymentProcessActivity.class);

                                setResult(3,i);
                                finish();
                            } catch (Exception e) {
                                PosMessageDialog.showToastMessage(getApplicationContext(), "Error", e.getMessage());
                            }

                        } else {

                            // A null result without a card transaction id gets a generic
                            // exception, so the error dialog still has a message; the button is
                            // re-enabled for a retry.
                            btnConfirmPayment.setEnabled(true);
                            showErrorDialog(result != null ? result : new Exception("Card transaction was not completed."));
                        }

                        // The progress overlay is hidden on both paths, including after finish on
                        // success.
                        showProgress.setVisibility(View.GONE);
                    }
                });
            }
        };
        viewProfileTask.execute();
    }

    /**
     * Skipped while the activity is finishing, so no dialog is attached to a closing activity. The
     * passed click listener is empty, so no extra action follows the dialog's button.
     */
    private void showErrorDialog(Exception ex) {
        if(!isFinishing()){
            SiiopaErrorDialog dialog = new SiiopaErrorDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            dialog.setMsg(ex.getLocalizedMessage());
            dialog.show();
        }
    }

}
