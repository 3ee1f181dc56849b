/*
 * Lists the current order ticket's non-cash payments and lets the user refund against them.
 * onCreate takes the ticket from OrderController, loadTransactions filters its transactions into
 * posTransactions, and initializeAdapter binds that list to a grid. A tap goes through
 * doRefundPayment, which either starts RefundProcessActivity for credit cards (the outcome comes
 * back through onActivityResult), sends cash to an amount prompt, or shows a failure message. The
 * chosen transaction is kept in selectedTransaction between the amount dialog callback and the
 * final refund call. After each refund, refundComplete either reloads the list or closes the
 * screen with result code 7.
 */
package com.pelbeno.siiopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.adapter.recycler.RefundTransactionViewAdapter;
import com.pelbeno.siiopa.dialog.SiiopaInputDialog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.PaymentType;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.RefundTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.payment.RefundProcessActivity;
import com.pelbeno.siiopa.ui.dialog.InputListerner;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.ui.views.payment.PosTransactionService;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RefundActivity extends Activity {
    /**
     * Request code for RefundProcessActivity; onActivityResult matches it and reads the
     * "refundedAmount" extra from the result.
     */
    public static final int REFUND_REQUEST = 30;
    private Ticket ticket;
    private String giftCardNo;
    private boolean forceCashRefund;
    /**
     * Holds only the ticket's non-cash transactions. The same list instance is handed to the
     * adapter, so loadTransactions clears and refills it in place and a notifyDataSetChanged call
     * is enough to refresh the grid.
     */
    private List<PosTransaction> posTransactions = new ArrayList<>();
    /**
     * Sum of tax over the ticket's transactions that are neither RefundTransaction instances nor
     * voided, filled by calculateTaxAmount.
     */
    private double totalTransactionTaxAmount = 0.0;
    private RecyclerView tableView;
    private RefundTransactionViewAdapter transactionListAdapter;
    private GridLayoutManager itemLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_transaction_list_view);
        // The ticket is shared through OrderController's static accessor; without one the activity
        // finishes before any view is set up.
        ticket = OrderController.getTicket();

        if (ticket == null) {
            finish();
            return;
        }

        // loadTransactions may call close(), but finish() only schedules the exit, so onCreate
        // keeps running and still builds the views.
        loadTransactions();

        TextView receiptOrderInfo = (TextView) findViewById(R.id.receiptOrderInfo);
        String chkNo = getString(R.string.Chk) + " " + ticket.getId();
        String chkToken = "<b>" + getString(R.string.Token_) + " " + ticket.getTokenNo() + "</b>";
        // Html.fromHtml renders the bold token line, and the <br> tags become line breaks.
        receiptOrderInfo.setText(Html.fromHtml(chkNo + "<br>" + chkToken + "<br><br>"));

        Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // With Cancel hidden, OK (which calls close and reports whether money is still due) is the
        // on-screen way out.
        btnCancel.setVisibility(View.GONE);

        initializeAdapter();
        calculateTaxAmount();
    }

    /**
     * Resets the total before summing so repeated calls don't accumulate. For example, taxes of
     * 1.50 and 0.80 plus a voided 0.40 give 2.30.
     */
    private void calculateTaxAmount() {
        totalTransactionTaxAmount = 0.0;
        Set<PosTransaction> transactions = ticket.getTransactions();
        for (PosTransaction posTransaction : transactions) {
            if (posTransaction instanceof RefundTransaction)
                continue;

            if (posTransaction.isVoided()) {
                continue;
            }
            totalTransactionTaxAmount += posTransaction.getTaxAmount();
        }
    }

    /**
     * Recalculates the ticket price first, then keeps every transaction whose payment type string
     * differs from PaymentType.CASH. A null set is treated as empty. If nothing is left, the
     * screen closes.
     */
    private void loadTransactions() {
        posTransactions.clear();
        ticket.calculatePrice();
        Set<PosTransaction> allTransactions = ticket.getTransactions();
        if (allTransactions == null)
            allTransactions = new HashSet<>();
        for (PosTransaction posTransaction : allTransactions) {
            if (posTransaction.getPaymentTypeString().equals(PaymentType.CASH.toString())) {
                continue;
            }
            posTransactions.add(posTransaction);
        }
        if (posTransactions.size() == 0) {
            close();
        }
    }

    /**
     * Stores the flags and the transaction in fields for the later callbacks. A gift card first
     * asks for a card number; anything else opens the amount prompt prefilled with the refundable
     * amount. Exceptions are shown in an OK dialog.
     */
    private void doRefund(PosTransaction selectedTransaction, boolean forceCashRefund, boolean isGiftCard) {
        try {

            this.forceCashRefund = forceCashRefund;
            this.selectedTransaction = selectedTransaction;
            double refundableAmount = getRefundableAmount();

            if (isGiftCard) {
                // onActivityResult handles request code 31 by reading a "giftCardNo" extra and
                // then opening the amount prompt.
                InputActivity.showInputDialog(this, getString(R.string.Enter_Gift_Card_Number), getString(R.string.Enter_Gift_Card_Number), InputActivity.INPUT_NUMBER);
            } else {
                inputRefundAmount(refundableAmount);
            }

        } catch (Exception e) {
            showError(e.getMessage(), e);
        }
    }

    /**
     * Requires selectedTransaction to be set. The refund uses that transaction's own payment type
     * and an empty data map, and the amount reported by the returned refund transaction is what
     * refundComplete shows.
     */
    private void doRefund(String giftCardNo, double amount) throws Exception {
        Map<String, String> refundData = new HashMap<String, String>();

        PaymentType paymentType = selectedTransaction.getPaymentTypeObj();

        PosTransaction refundTransaction = PosTransactionService.getInstance().refundTicket(ticket, selectedTransaction, amount, OroApplication.getCurrentUser(), paymentType, refundData);
        double refundedAmount = refundTransaction.getAmount();

        refundComplete(refundedAmount);
    }

    /**
     * If the ticket's due amount is zero the screen closes; otherwise the price is recalculated
     * and the list reloaded so the grid reflects the new state.
     */
    private void refundComplete(double refundedAmount) {
        Toast.makeText(this, getString(R.string.Refunded) + CurrencyUtil.getCurrencySymbol() + refundedAmount, Toast.LENGTH_SHORT).show();

        if (NumberUtil.isZero(ticket.getDueAmount())) {
            close();
        } else {
            ticket.calculatePrice();

            loadTransactions();
            transactionListAdapter.notifyDataSetChanged();
        }

        setCaption(getString(R.string.Refund) + " " + CurrencyUtil.getCurrencySymbol() + getRefundableAmount());
    }

    private void inputRefundAmount(double refundableAmount) {
        // The dialog is prefilled with the refundable amount. Its text is parsed by getValue, and
        // a parse failure is shown as a toast instead of reaching refundAmountSelected.
        PosMessageDialog.showSiiopaInputDialog(getString(R.string.Enter_Refund_Amount), refundableAmount, RefundActivity.this, new InputListerner() {
            @Override
            public void dataInputted(SiiopaInputDialog dialog, Object data) {
                if (dialog.isCanceled()) {
                    dialog.dismiss();
                } else {
                    try {
                        dialog.dismiss();
                        String text = (String) data;
                        double refundAmount = getValue(text);
                        refundAmountSelected(refundAmount);
                    } catch (Exception e) {
                        PosMessageDialog.showToastMessage(getApplicationContext(), getString(R.string.Error), e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Any parse failure, including null text, is turned into a PosException carrying the
     * Invalid_Number message; "12.5" gives 12.5 and "abc" throws.
     */
    private Double getValue(String text) {
        Double amount = null;
        try {
            amount = Double.parseDouble(text);
        } catch (Exception e) {
            throw new PosException(getString(R.string.Invalid_Number));
        }
        return amount;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are ignored for every request code, so a previously stored gift card
        // number is kept.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        try {
            if (requestCode == REFUND_REQUEST && resultCode == RESULT_OK) {
                // Defaults to 0 when the result intent has no "refundedAmount" extra.
                double refundedAmount = intent.getDoubleExtra("refundedAmount", 0);
                refundComplete(refundedAmount);
            } else {
                // Any other result clears the stored gift card number first, so a stale number is
                // not reused.
                this.giftCardNo = null;

                if ((requestCode == 31) && resultCode == RESULT_OK) {
                    this.giftCardNo = intent.getStringExtra("giftCardNo");
                    // No card number returned means no amount prompt.
                    if (this.giftCardNo == null) {
                        return;
                    }

                    inputRefundAmount(getRefundableAmount());
                }
            }
        } catch (Exception e) {
            showError(e.getMessage(), e);
        }
    }

    /**
     * Negative amounts are dropped silently, zero shows a message, and amounts above the
     * refundable limit are rejected. For example, with a due amount of -12.50 the limit is 12.50:
     * entering 15 shows the limit message, while 10 goes on to doRefund.
     */
    private void refundAmountSelected(double refundAmount) throws Exception {
        if (refundAmount < 0) {
            return;
        }
        if (refundAmount == 0) {
            showMessage(getString(R.string.Refund_Greater_Msg));
            return;
        }
        double refundableAmount = getRefundableAmount();
        if (refundAmount > refundableAmount) {
            showMessage(getString(R.string.Refund_Amount_Cannot_Greater) + ' ' + CurrencyUtil.getCurrencySymbol() + refundableAmount);
            return;
        }
        doRefund(giftCardNo, refundAmount);
    }

    /**
     * Only the message is shown, in an OK dialog.
     */
    private void showError(String msg, Exception e) {
        PosMessageDialog.showSiiopaOkDialog(RefundActivity.this, msg);
    }

    /**
     * Re-reads the ticket from OrderController. "paymentStatus" is true whenever the due amount is
     * not exactly 0, even for a remainder below one cent. The result code 7 is neither RESULT_OK
     * nor RESULT_CANCELED, so the caller must check for it explicitly.
     */
    private void close() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("paymentStatus", OrderController.getTicket().getDueAmount() != 0);
        setResult(7, resultIntent);
        finish();
    }

    private void setCaption(String caption) {

    }

    private void showMessage(String msg) {
        PosMessageDialog.showSiiopaOkDialog(this, msg);
    }

    /**
     * Set by both single- and three-argument doRefund overloads and read by doRefund(String,
     * double).
     */
    private PosTransaction selectedTransaction;

    /**
     * A negative due amount means the ticket is overpaid; its absolute value, rounded to two
     * digits, is refundable. A due amount of -8.5 gives 8.50, while 0 or 3 gives 0.
     */
    private double getRefundableAmount() {
        Double dueAmount = ticket.getDueAmount();
        if (dueAmount >= 0) {
            return 0.0;
        }
        double refundableAmount = NumberUtil.roundToTwoDigit(Math.abs(dueAmount));
        return refundableAmount;
    }

    private void initializeAdapter() {
        tableView = (RecyclerView) findViewById(R.id.transaction_list);
        transactionListAdapter = new RefundTransactionViewAdapter();
        transactionListAdapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter must tag each clicked view with its PosTransaction for this cast to
                // work.
                PosTransaction transaction = (PosTransaction) v.getTag();

                doRefundPayment(transaction, false);

            }
        });
        // The span count equals the list size (1 when empty) in a vertical grid, so all items
        // share one row; 3 transactions give 3 columns. It is fixed here and not updated when the
        // list is reloaded.
        itemLayoutManager = new GridLayoutManager(this, posTransactions == null || posTransactions.isEmpty() ? 1 : posTransactions.size(), GridLayoutManager.VERTICAL, false);
        tableView.setLayoutManager(itemLayoutManager);
        tableView.setItemAnimator(new DefaultItemAnimator());
        transactionListAdapter.setItems(posTransactions);
        tableView.setAdapter(transactionListAdapter);
    }

    /**
     * Reads the "REFUNDED_AMOUNT" property; a missing or unparseable value counts as 0, and the
     * result is rounded to two digits.
     */
    private double getRefundedAmount(PosTransaction posTransaction) {
        double previousRefundAmount = 0;
        String refundAmountStr = posTransaction.getProperty("REFUNDED_AMOUNT");
        if (StringUtils.isNotEmpty(refundAmountStr)) {
            try {
                previousRefundAmount = Double.parseDouble(refundAmountStr);

            } catch (Exception ex) {
            }
        }
        return NumberUtil.roundToTwoDigit(previousRefundAmount);
    }

    /**
     * Dispatches on the payment type string. For a credit card, the transaction is published as
     * current on OrderController and its full amount is passed as the "refundAmount" extra; the
     * result returns under REFUND_REQUEST.
     */
    private void doRefundPayment(PosTransaction posTransaction, boolean forceCashRefund) {
        if (posTransaction.getPaymentTypeString().equals(PaymentType.CASH.toString())) {
            doRefund(posTransaction);
        } else if (posTransaction.getPaymentTypeString().equals(PaymentType.CREDIT_CARD.toString())) {
            OrderController.getInstance().setCurrentTransaction(posTransaction);
            Intent intent1 = new Intent(RefundActivity.this, RefundProcessActivity.class);
            intent1.putExtra("refundAmount", posTransaction.getAmount());
            startActivityForResult(intent1, REFUND_REQUEST);
        } else {
            showMessage(getString(R.string.Refund_Failure_Msg));
        }
    }

    /**
     * Cash forces a cash refund and a gift certificate goes through the card number prompt. Other
     * types are checked against earlier refunds: with an amount of 20, a "REFUNDED_AMOUNT" of "20"
     * shows the already-refunded message, while "5" proceeds. An unparseable value counts as 0,
     * and any exception shows a generic failure dialog.
     */
    private void doRefund(PosTransaction posTransaction) {
        try {
            selectedTransaction = posTransaction;
            if (posTransaction.getPaymentTypeString().equals(PaymentType.CASH.toString())) {
                doRefund(selectedTransaction, true, false);
            } else if (posTransaction.getPaymentTypeString().equals(PaymentType.GIFT_CERTIFICATE.toString())) {
                doRefund(selectedTransaction, false, true);
            } else {
                String refundAmountStr = posTransaction.getProperty("REFUNDED_AMOUNT");
                double previousRefundAmount = 0;

                if (StringUtils.isNotEmpty(refundAmountStr)) {
                    try {
                        previousRefundAmount = Double.parseDouble(refundAmountStr);

                    } catch (Exception ex) {
                    }
                    if (previousRefundAmount >= posTransaction.getAmount()) {
                        showMessage(getString(R.string.Transaction_Already_Refunded));
                        return;
                    }
                }
                doRefund(selectedTransaction, false, false);
            }
        } catch (Exception e) {
            PosMessageDialog.showSiiopaOkDialog(RefundActivity.this, getString(R.string.Refund_Failure_Msg));
        }
    }
}
