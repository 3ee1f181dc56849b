/*
 * Shows the amounts of a finished payment and lets the cashier print the ticket, email it, or
 * close. onCreate reads the ticket from the launching intent, falling back to the ticket held by
 * OrderController, and fills six amount rows from intent extras and the ticket's gratuity.
 * Emailing needs a customer on the ticket: without one, a confirm dialog can open
 * CustomerViewActivity for a result, and onActivityResult attaches the chosen customer before
 * sending. The mail goes out on a background AsyncTask whose Boolean result picks the success or
 * error message. close chooses between a rating prompt, a completion notification, or returning
 * result code 7 when a balance is still due.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.CustomerViewActivity;
import com.pelbeno.siiopa.activity.ReviewActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.message.NotificationType;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.print.PrintService;
import com.pelbeno.siiopa.service.OrderEmailService;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;

public class PaymentCompleteMsgDialog extends Activity {
    /**
     * Set once in onCreate, then read by the print, email and close paths and by the mail task.
     */
    private Ticket ticket;
    public String paymentMethod = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment_complete_msg_view);

        setTitle(getString(R.string.Transaction_Completed));
        // Touching outside the window does not finish the activity, so Close and Back are the ways
        // out, and both run close() and its bookkeeping.
        setFinishOnTouchOutside(false);
        Button btnPrint = findViewById(R.id.btnPrint);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPrintTicket();
            }
        });
        Button btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        Button btnEmail = findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEmailTicket();
            }
        });
        Intent intent = getIntent();
        ticket = (Ticket) intent.getSerializableExtra("ticket");
        if (ticket == null) {
            ticket = OrderController.getTicket();
        }
        // A missing extra defaults to zero, so its row then shows the currency symbol followed by
        // the formatted zero.
        double tenderedAmount = intent.getDoubleExtra("tenderedAmount", 0.0);
        double dueAmount = intent.getDoubleExtra("dueAmount", 0.0);
        double totalAmount = intent.getDoubleExtra("totalAmount", 0.0);
        double paidAmount = intent.getDoubleExtra("paidAmount", 0);
        // Gratuity comes from the ticket itself rather than from the intent extras.
        double gratuityAmount = ticket.getGratuityAmount();
        double changeAmount = intent.getDoubleExtra("changeAmount", 0.0);

        TextView rowValue1 = (TextView) findViewById(R.id.rowValue1);
        TextView rowValue2 = (TextView) findViewById(R.id.rowValue2);
        TextView rowValue3 = (TextView) findViewById(R.id.rowValue3);
        TextView rowValue4 = (TextView) findViewById(R.id.rowValue4);
        TextView gratuityTV = (TextView) findViewById(R.id.rowValue5);
        TextView changeValue = (TextView) findViewById(R.id.rowValue6);
        String currencySymbol = CurrencyUtil.getCurrencySymbol();
        rowValue1.setText(currencySymbol + NumberUtil.formatNumber(totalAmount));
        rowValue2.setText(currencySymbol + NumberUtil.formatNumber(tenderedAmount));
        rowValue3.setText(currencySymbol + NumberUtil.formatNumber(paidAmount));
        rowValue4.setText(currencySymbol + NumberUtil.formatNumber(dueAmount));
        gratuityTV.setText(currencySymbol + NumberUtil.formatNumber(gratuityAmount));
        changeValue.setText(currencySymbol + NumberUtil.formatNumber(changeAmount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled customer selection leaves the ticket unchanged and sends nothing. Any other
        // result code is treated as a selection, and the request code is not compared with the 2
        // used by openUserSelectionActivity.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // The chosen customer arrives as a Serializable extra under the key "Customer". If that
        // extra is absent, an info error is shown instead of mailing.
        Customer customer = (Customer) data.getSerializableExtra("Customer");
        if (customer == null) {
            PosMessageDialog.showError(PaymentCompleteMsgDialog.this, getString(R.string.customer_selection_info));
            return;
        }
        // The customer is attached before mailing so that showEmailInfo can quote its email
        // address afterward.
        ticket.setCustomer(customer);
        doSendMail(ticket);
    }

    /**
     * Mails at once when the ticket already has a customer, and otherwise asks whether to pick one
     * first.
     */
    private void doEmailTicket() {
        if (ticket.getCustomer() == null) {
            openYesNoDialog();
            return;
        }
        doSendMail(ticket);
    }

    /**
     * Starts a new sendOrderMail on each call, because an AsyncTask instance can be executed only
     * once.
     */
    private void doSendMail(Ticket ticket) {
        new sendOrderMail().execute();
    }

    /**
     * Gives the ticket the application's current terminal when it has none, then hands it to
     * PrintService on the calling thread.
     */
    public void doPrintTicket() {
        if (ticket.getTerminal() == null) {
            ticket.setTerminal(OroApplication.getInstance().getTerminal());
        }
        PrintService.doPrintTicket(this, ticket);
    }

    /**
     * Routes Back through close(), so it has the same effect as the Close button.
     */
    public void onBackPressed() {
        close();
    }

    /**
     * Forwards this dialog's windowMode extra to ReviewActivity as its isReview flag, which is
     * false when the extra is missing.
     */
    public void initActivityAsDialogForReview() {
        Intent intent = new Intent(getApplicationContext(), ReviewActivity.class);
        intent.putExtra("isReview", getIntent().getBooleanExtra("windowMode", false));
        startActivity(intent);
    }

    public void close() {
        boolean paymentStatus = false;
        // paymentStatus is true only when the ticket still has an amount due above zero.
        if (ticket.getDueAmount() > 0) {
            paymentStatus = true;
        }
        // The counter is read before it is incremented, so the test below uses the old value. For
        // example, a stored 4 becomes 5, and 4 > 3 brings up the review prompt. A negative stored
        // value is reset to 0.
        int reviewCount = AppConfig.getInt("ticketCount", 0);
        if (reviewCount >= 0) {
            AppConfig.putInt("ticketCount", reviewCount + 1);
        } else {
            AppConfig.putInt("ticketCount", 0);
        }
        boolean hasUserRated = AppConfig.getBoolean("app.rated", false);
        if (!paymentStatus) {
            // When the review prompt is shown, this branch sends no PAYMENT_COMPLETE or
            // TRANSACTION_COMPLETE notification.
            if (reviewCount > 3 && !hasUserRated) {
                initActivityAsDialogForReview();
                finish();
            } else {
                // windowMode true selects TRANSACTION_COMPLETE; false or missing selects
                // PAYMENT_COMPLETE.
                OroApplication.getInstance().notifyDataUpdated(this, getIntent().getBooleanExtra("windowMode", false) ?
                        NotificationType.TRANSACTION_COMPLETE : NotificationType.PAYMENT_COMPLETE, null);
                finish();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("paymentStatus", paymentStatus);
            // Result code 7 with paymentStatus tells the caller a balance remains. The caller must
            // check for 7. The payment is not complete, so listeners only refresh their figures.
            setResult(7, intent);
            OroApplication.getInstance().notifyDataUpdated(this, NotificationType.PAYMENT_DATA_CHANGED, null);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void openYesNoDialog() {
        // The confirm dialog dismisses itself before calling this listener. Only a button whose
        // text equals the Yes string opens customer selection, so No just closes.
        SiiopaConfirmDialog yesNoDialog = new SiiopaConfirmDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button selectedButton = (Button) v;
                if (selectedButton.getText().equals(getString(R.string.Yes))) {
                    openUserSelectionActivity();
                }
            }
        });
        yesNoDialog.setTitle(getString(R.string.Confirm));
        yesNoDialog.setMsg(getString(R.string.customer_selection_dialog));
        yesNoDialog.setYesBtn(getString(R.string.Yes));
        yesNoDialog.setNoBtn(getString(R.string.No));
        // Hides the cancel button, leaving only Yes and No.
        yesNoDialog.setCancelBtn(false);
        yesNoDialog.show();
    }

    private void openUserSelectionActivity() {
        Intent intent = new Intent(getApplicationContext(), CustomerViewActivity.class);
        // Uses request code 2, and the pick comes back through onActivityResult.
        startActivityForResult(intent, 2);
    }

    /**
     * The success message quotes the customer's email, so it relies on the customer set before
     * mailing.
     */
    private void showEmailInfo(boolean emailSent) {
        if (emailSent) {
            PosMessageDialog.showSiiopaOkDialog(PaymentCompleteMsgDialog.this, getString(R.string.transactionCmp_mail_success_response) + " "
                    + '"' + ticket.getCustomer().getEmail() + '"');
        } else {
            PosMessageDialog.showError(PaymentCompleteMsgDialog.this, getString(R.string.transactionCmp_mail_error_response));
        }
    }

    /**
     * Sends the ticket through OrderEmailService off the main thread. onPostExecute runs on the UI
     * thread and unboxes the result as a Boolean to choose the message.
     */
    public class sendOrderMail extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... voids) {
            return new OrderEmailService().doMailOrderTicket(ticket);
        }

        @Override
        protected void onPostExecute(Object o) {
            boolean emailSent = (Boolean) o;
            showEmailInfo(emailSent);
        }
    }

    /**
     * Runs doPrintTicket in the background and logs any exception instead of letting it propagate.
     */
    public class PrintTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                doPrintTicket();
            } catch (Exception e) {
                PosLog.error(getClass(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

}
