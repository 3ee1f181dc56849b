package com.pelbeno.siiopa.ui.views.payment;

import android.app.Activity;
import android.content.Intent;

import com.pelbeno.siiopa.model.CashTransaction;
import com.pelbeno.siiopa.model.CreditCardTransaction;
import com.pelbeno.siiopa.model.DebitCardTransaction;
import com.pelbeno.siiopa.model.GiftCertificateTransaction;
import com.pelbeno.siiopa.model.PaymentType;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.payment.PaymentProcessActivity;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes one payment for a ticket. The payment becomes OrderController's current transaction. Cash
 * is settled at once. A card payment is handed to PaymentProcessActivity, which charges it through
 * the configured gateway; this processor is left in OrderController so the card entry screens can
 * settle through it. Settlement itself is PosTransactionService's.
 */
public class SettleTicketProcessor {

    private final Activity activity;
    private final User currentUser;
    private final List<PaymentListener> paymentListeners = new ArrayList<>();

    private Ticket ticket;
    private PosTransaction transaction;
    private double tenderAmount;
    private String cardNumber;
    private String cardExpMonth;
    private String cardExpYear;

    /**
     * The user is recorded as the cashier of each settlement.
     */
    public SettleTicketProcessor(Activity activity, User currentUser) {
        this.activity = activity;
        this.currentUser = currentUser;
    }

    /**
     * Listeners hear paymentDataChanged, on the UI thread, after each settlement.
     */
    public void addPaymentListener(PaymentListener listener) {
        paymentListeners.add(listener);
    }

    public Ticket getTicket() {
        return ticket;
    }

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    /**
     * The transaction of the last doSettle or settleTicket; null before either.
     */
    public PosTransaction getTransaction() {
        return transaction;
    }

    /**
     * Card details already taken; doSettle puts them on a card transaction.
     */
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardExpMonth(String cardExpMonth) {
        this.cardExpMonth = cardExpMonth;
    }

    public void setCardExpYear(String cardExpYear) {
        this.cardExpYear = cardExpYear;
    }

    /**
     * Pays the ticket (set with setTicket) with the tendered amount. Cash is settled before this
     * returns. Card types open PaymentProcessActivity and return; the charge and the settlement
     * happen there.
     */
    public void doSettle(PaymentType paymentType, double tenderAmount) throws Exception {
        this.tenderAmount = tenderAmount;
        PosTransaction newTransaction = createTransaction(paymentType);
        newTransaction.setPaymentType(paymentType.getDisplayString());
        newTransaction.setTicket(ticket);
        newTransaction.setTenderAmount(tenderAmount);
        setTransactionAmounts(newTransaction);
        transaction = newTransaction;
        // Receipts print OrderController's current transaction, so it is this payment from now.
        OrderController orderController = OrderController.getInstance();
        orderController.setCurrentTransaction(newTransaction);

        if (paymentType == PaymentType.CASH) {
            settleTicket(newTransaction, null);
            return;
        }

        if (StringUtils.isNotEmpty(cardNumber)) {
            newTransaction.setCardNumber(cardNumber);
            newTransaction.setCardExpMonth(cardExpMonth);
            newTransaction.setCardExpYear(cardExpYear);
        }
        orderController.setSettleTicketProcessor(this);

        Intent intent = new Intent(activity, PaymentProcessActivity.class);
        intent.putExtra("title", paymentType.getDisplayString() + " " + CurrencyUtil.getCurrencySymbol()
                + NumberUtil.formatNumber(newTransaction.getAmount()));
        activity.startActivity(intent);
    }

    /**
     * Sets the amount the transaction pays: its tender (or, when it has none, the amount given to
     * doSettle), but no more than the ticket's due amount. Due 18.40 with 20 tendered pays 18.40
     * and the rest becomes change at settlement; 10 tendered pays 10.
     */
    public void setTransactionAmounts(PosTransaction transaction) {
        Double transactionTender = transaction.getTenderAmount();
        double tender = transactionTender != null ? transactionTender : tenderAmount;
        transaction.setTenderAmount(tender);
        transaction.setAmount(NumberUtil.round(Math.min(tender, ticket.getDueAmount())));
    }

    /**
     * Settles the ticket with the transaction through PosTransactionService, then passes it to the
     * post-payment processor, if any, and tells the listeners. May run on a background thread.
     */
    public void settleTicket(PosTransaction transaction, PostPaymentProcessor postPaymentProcessor) throws Exception {
        transaction.setTicket(ticket);
        PosTransactionService.getInstance().settleTicket(ticket, transaction, currentUser, postPaymentProcessor);
        this.transaction = transaction;

        if (postPaymentProcessor != null) {
            postPaymentProcessor.paymentDone(transaction, null);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (PaymentListener listener : paymentListeners) {
                    listener.paymentDataChanged();
                }
            }
        });
    }

    private static PosTransaction createTransaction(PaymentType paymentType) {
        switch (paymentType) {
            case CREDIT_CARD:
                return new CreditCardTransaction();
            case DEBIT_CARD:
                return new DebitCardTransaction();
            case GIFT_CERTIFICATE:
                return new GiftCertificateTransaction();
            default:
                return new CashTransaction();
        }
    }
}
