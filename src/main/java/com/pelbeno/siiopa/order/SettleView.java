/*
 * Runs the settle tab of an order screen for the ticket held by OrderController. It shows that
 * ticket's due amount, prefills the tendered field and takes cash, card, hold or refund actions.
 * Refunds are chosen when the due amount is negative. Each action first checks the ticket version
 * through TicketDAO. Payments then go to a SettleTicketProcessor that calls back through
 * PaymentListener, while refunds go to PosTransactionService. Results come back through
 * onActivityResult and dataSetChanged, which end in paymentDone (finish the activity in
 * windowMode, otherwise go home) or in updateSummary, which redraws the labels from the
 * recalculated ticket.
 */
package com.pelbeno.siiopa.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.StoreSubscriptionException;
import com.pelbeno.siiopa.action.SiiopaAction;
import com.pelbeno.siiopa.activity.RefundActivity;
import com.pelbeno.siiopa.activity.ReviewActivity;
import com.pelbeno.siiopa.activity.TransactionListActivity;
import com.pelbeno.siiopa.dialog.PaymentCompleteMsgDialog;
import com.pelbeno.siiopa.dialog.SiiopaUserPasswordInputDialog;
import com.pelbeno.siiopa.fragement.BaseFragment;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.message.NotificationType;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.RefundTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TransactionType;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.UserPermission;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.ui.views.payment.PaymentListener;
import com.pelbeno.siiopa.model.PaymentType;
import com.pelbeno.siiopa.ui.views.payment.PosTransactionService;
import com.pelbeno.siiopa.ui.views.payment.SettleTicketProcessor;
import com.pelbeno.siiopa.util.CopyUtil;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.POSUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jp.galsanix.android.view.ResizableGridView;

public class SettleView extends BaseFragment implements PaymentListener,
        ResizableGridView.ResizableGridViewListener {

    private TextView lblOrderNo;
    private TextView lblDueAmountText;
    private TextView lblTenderedAmountText;
    private TextView lblDueAmount;
    private EditText tfTenderedAmount;
    private Button btnCash;
    private Button btnCard;
    private Button btnRefund;
    /**
     * Due amount captured in processPayment just before settling, so the completion dialog can
     * show the total as it was before the payment changed the ticket.
     */
    private double dueAmount;
    /**
     * Set to CASH by doCashPay or CREDIT_CARD by the card-details result just before
     * processPayment reads it.
     */
    private PaymentType paymentType;
    /**
     * Replaced by a fresh processor on every payment attempt, each with this fragment registered
     * as its listener.
     */
    private SettleTicketProcessor processor;
    private View rootView;
    /**
     * Read from the "windowMode" argument in init; when true, finishing a payment or hold closes
     * the host activity instead of going to the home view.
     */
    private boolean windowMode = false;
    private TextView lblGratuity;
    private TextView tfGratuityAmnt;
    private Button btnTransaciton;
    /**
     * Chooses which notification cashPaymentDirection sends and is passed to ReviewActivity.
     */
    public boolean isReview;
    public String paymentMethod = "CARD";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getContentViewId(), container, false);
        init();
        return rootView;
    }

    /**
     * Every lookup is cast to TextView; Button and EditText are TextView subclasses, so callers
     * can cast the result back down.
     */
    private TextView findViewById(int id) {
        return (TextView) rootView.findViewById(id);
    }

    /**
     * Needs the fragment to be attached, because getActivity() is dereferenced directly.
     */
    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Must run after rootView is inflated, because every lookup goes through rootView.
     */
    protected void init() {
        Bundle extras = getArguments();
        if (extras != null) {
            windowMode = extras.getBoolean("windowMode", false);
        }

        lblOrderNo = findViewById(R.id.lblOrderNo);
        lblDueAmountText = findViewById(R.id.lblDueAmount);
        lblTenderedAmountText = findViewById(R.id.lblTenderedAmount);
        lblDueAmount = findViewById(R.id.tfDueAmount);
        tfGratuityAmnt = findViewById(R.id.tfGratuityAmnt);
        lblGratuity = findViewById(R.id.lblGratuityAmnt);


        tfTenderedAmount = (EditText) findViewById(R.id.tfTenderedAmount);
        tfTenderedAmount.setFocusable(true);
        tfTenderedAmount.setFocusableInTouchMode(true);

        btnCash = (Button) findViewById(R.id.btnCash);
        btnCash.setOnClickListener(view -> doCashPay());

        btnCard = (Button) findViewById(R.id.btnCard);
        btnCard.setOnClickListener(view -> doCardPay());

        Button btnHold = (Button) findViewById(R.id.btnHold);
        btnHold.setOnClickListener(view -> doHoldOrder());

        btnRefund = (Button) findViewById(R.id.btnRefund);

        Button btnExact = (Button) findViewById(R.id.btnExact);
        // Fills the tendered field with the ticket's current due amount, formatted by NumberUtil,
        // and moves the cursor to the end for further editing.
        btnExact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double dueAmnt = getDueAmount();
                tfTenderedAmount.setText(NumberUtil.formatNumber(dueAmnt));
                resetCursorToEnd();
            }
        });

        Button btnRound = (Button) findViewById(R.id.btnRound);
        btnRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double dueAmnt = getDueAmount();
                // Rounds up to the next whole unit, e.g. due 12.30 gives 13.0, shown as "13.00".
                double rounded = Math.ceil(dueAmnt);
                tfTenderedAmount.setText(String.valueOf(format.format(rounded)));
                resetCursorToEnd();
            }
        });

        initTableLayout();
    }

    /**
     * The "##.00" pattern always prints two decimals but no forced integer digit, so 13 prints
     * "13.00" and 0 prints ".00".
     */
    DecimalFormat format = new DecimalFormat("##.00");

    /**
     * Keeps the ticket open (not closed), saves it through OrderController and then leaves the
     * screen the same way a finished payment does.
     */
    private void doHoldOrder() {
        Ticket ticket;
        try {
            ticket = OrderController.getTicket();
            TicketDAO.getInstance().checkVersion(ticket);
            ticket.setClosed(false);
            OrderController.getInstance().saveCurrentOrder(getApplicationContext());

            if (windowMode) {
                getActivity().finish();
            } else {
                goToHomeView();
            }
        } catch (PosException e) {
            // Only a PosException with exactly this text triggers the reload prompt; every other
            // message is shown as an error dialog, and this same text check is repeated in each
            // handler below.
            if (e.getMessage().equals("This ticket was created in other terminal and cannot be modified in this terminal.")) {
                reloadTicket();
            } else {
                PosMessageDialog.showError(getActivity(), e.getMessage());
            }
        } catch (Exception e) {
            PosMessageDialog.showError(getActivity(), e.getMessage());
        }
    }

    /**
     * Refunds start only after a user is picked in the password dialog; the picked user is not
     * passed on, and the refund later runs under OroApplication.getCurrentUser().
     */
    private void showUserPasswordEntryDialog(com.pelbeno.siiopa.model.PaymentType paymentType) {
        SiiopaUserPasswordInputDialog.show(getContext(), new SiiopaUserPasswordInputDialog.UserSelectionListener() {
            @Override
            public void userSelected(User user) {
                doRefund(paymentType);
            }
        });
    }

    /**
     * Validates the entered refund against the ticket, then either opens RefundActivity so a card
     * transaction can be picked, or refunds directly against a copy of the single eligible
     * transaction.
     */
    private void doRefund(com.pelbeno.siiopa.model.PaymentType paymentType) {
        Ticket ticket;
        try {
            ticket = OrderController.getTicket();
            TicketDAO.getInstance().checkVersion(ticket);
            if (!ticket.hasTransaction()) {
                Toast.makeText(getApplicationContext(), getString(R.string.No_Transaction_Found), Toast.LENGTH_SHORT).show();
                return;
            }
            // Sign is ignored, so "-12" and "12" both mean a refund of 12; a zero entry is
            // rejected before anything else.
            double refundGivenAmount = Math.abs(getTenderAmountFieldValue());
            if (refundGivenAmount == 0) {
                PosMessageDialog.showError(getContext(), getString(R.string.Refund_Greater_Msg));
                return;
            }
            // The refundable limit is the absolute negative due, e.g. due -10 with an entry of 12
            // fails with a message ending in the currency symbol and 10.0.
            double refundableAmount = Math.abs(ticket.getDueAmount());
            if (refundGivenAmount > refundableAmount) {
                String m = getString(R.string.Refund_Amount_Cannot_Greater) + " " + CurrencyUtil.getCurrencySymbol() + refundableAmount;
                PosMessageDialog.showError(getContext(), m);
                return;
            }

            Set<PosTransaction> transactions = ticket.getTransactions();
            List<PosTransaction> transactionList = new ArrayList<>();

            int c = 0, creditCardTransactionCount = 0;
            if (transactions != null) {
                for (PosTransaction transaction : transactions) {
                    // Only live payments count: voided transactions, DEBIT transactions and
                    // earlier refunds are skipped.
                    if (!transaction.isVoided() && !transaction.getTransactionType().equals(TransactionType.DEBIT.name()) && !(transaction instanceof RefundTransaction)) {
                        if (transaction.getClassType().equals("CREDIT_CARD"))
                            creditCardTransactionCount++;
                        c++;
                        transactionList.add(transaction);
                    }
                }
            }
            // A card refund needs at least one credit-card payment; a cash refund only needs any
            // eligible payment.
            if (c == 0 || (paymentType == com.pelbeno.siiopa.model.PaymentType.CREDIT_CARD && creditCardTransactionCount == 0)) {
                Toast.makeText(getApplicationContext(), getString(R.string.No_Transaction_Found), Toast.LENGTH_SHORT).show();
                return;
            }
            // With two or more card payments the choice is left to RefundActivity, started with
            // request code 7.
            if (creditCardTransactionCount > 1) {
                Intent intent = new Intent(getActivity(), RefundActivity.class);
                startActivityForResult(intent, 7);
            } else {
                // Uses the first eligible transaction in the set's iteration order as a template;
                // deep-copying keeps the ticket's own transaction from being changed when its
                // amount is set.
                PosTransaction tx = (PosTransaction) CopyUtil.deepCopy(transactionList.get(0));
                final double refundAmount = refundGivenAmount;
                tx.setAmount(refundAmount);
                doRefund(tx, paymentType);
            }
        } catch (PosException e) {
            if (e.getMessage().equals("This ticket was created in other terminal and cannot be modified in this terminal.")) {
                reloadTicket();
            } else {
                PosMessageDialog.showError(getContext(), e.getMessage());
            }
        } catch (Exception e) {
            PosMessageDialog.showError(getContext(), e.getMessage(), e);
        }
    }

    /**
     * Sends the refund to PosTransactionService and reports the amount on the transaction it
     * returns, not the amount entered.
     */
    private void doRefund(PosTransaction tx, com.pelbeno.siiopa.model.PaymentType paymentType) throws Exception {
        Ticket ticket = OrderController.getTicket();
        final HashMap<String, String> params = new HashMap<>();

        tx.getPaymentTypeObj();
        // Re-reads the tender field, so the field must still hold the amount validated by the
        // caller.
        double refundGivenAmount = Math.abs(getTenderAmountFieldValue());
        final double refundAmount = PosTransactionService.getInstance()
                .refundTicket(ticket, tx, refundGivenAmount, OroApplication.getCurrentUser(), paymentType, params)
                .getAmount();

        refundComplete(refundAmount);
    }

    /**
     * After the user confirms, a fully settled ticket (due zero) goes home, otherwise the summary
     * is redrawn for the remaining balance.
     */
    private void refundComplete(double refundAmount) {
        String msg = getString(R.string.Refunded) + " " + CurrencyUtil.getCurrencySymbol() + refundAmount;
        PosMessageDialog.showSiiopaOkDialog(getActivity(), msg, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NumberUtil.isZero(OrderController.getTicket().getDueAmount())) {
                    goToHomeView();
                } else {
                    updateSummary();
                }
            }
        });
    }

    private double getRefundableAmount(Ticket ticket) {
        if (ticket.getDueAmount() >= 0) return 0;
        return NumberUtil.roundToTwoDigit(Math.abs(ticket.getDueAmount()));
    }

    /**
     * Card payments: checks the plan, makes sure the ticket is stored and current, validates the
     * tender, then either starts a card refund (negative due) or settles via a new processor.
     */
    private void doCardPay() {
        Ticket ticket;
        try {

            // Stores on the plan matching the literal "Starter Free" cannot take card payments
            // here.
            if (DataProvider.getInstance().getStore().getSubscriptionPlan().equals("Starter Free")) {
                PosMessageDialog.showError(getContext(), getContext().getString(R.string.subscriptionErrorMSG4));
                return;
            }

            ticket = OrderController.getTicket();
            // A ticket without an id is saved first so the processor works on a stored ticket; an
            // existing one is only version-checked.
            if (StringUtils.isEmpty(ticket.getId())) {
                /*insert empty ticket */
                TicketDAO.getInstance().saveOrUpdateTicket(ticket, false);
            } else {
                TicketDAO.getInstance().checkVersion(ticket);
            }

            double dueAmount = ticket.getDueAmount();
            double tendered = getTenderAmountFieldValue();

            // Card tender may not exceed a non-negative due, e.g. due 20 with 25 entered is
            // rejected, since cards give no change.
            if (dueAmount >= 0 && tendered > dueAmount) {
                throw new PosException(getString(R.string.card_tendered_amount_error_msg));
            }
            if (dueAmount == 0 && tendered > 0) {
                throw new PosException(getString(R.string.No_Payment_Needed));
            }
            // A negative due means the store owes money, so the card button turns into a card
            // refund that needs user confirmation.
            if (dueAmount < 0) {
                showUserPasswordEntryDialog(com.pelbeno.siiopa.model.PaymentType.CREDIT_CARD);
                return;
            }
            getPaymentProcessor().doSettle(PaymentType.CREDIT_CARD, getTenderAmountFieldValue());
        } catch (PosException e) {
            if (e.getMessage().equals("This ticket was created in other terminal and cannot be modified in this terminal.")) {
                reloadTicket();
            } else {
                PosMessageDialog.showError(getActivity(), e.getMessage());
            }
        } catch (Exception e) {
            PosMessageDialog.showError(getContext(), e.getMessage());
        }
    }

    /**
     * Builds a new processor on each call, bound to the current ticket and with this fragment as
     * its listener, and stores it in the processor field.
     */
    private SettleTicketProcessor getPaymentProcessor() {
        processor = new SettleTicketProcessor(getActivity(), OroApplication.getCurrentUser());
        processor.setTicket(OrderController.getTicket());
        processor.addPaymentListener(this);
        return processor;
    }

    /**
     * Cash payments allow tender above the due amount; the excess is shown as change by
     * showTransactionCompleteMsg.
     */
    private void doCashPay() {
        try {
            Ticket ticket = OrderController.getTicket();
            TicketDAO.getInstance().checkVersion(ticket);
            double dueAmount = ticket.getDueAmount();
            double tendered = getTenderAmountFieldValue();
            if (dueAmount == 0 && tendered > 0) {
                throw new PosException(getString(R.string.No_Payment_Needed));
            }
            if (dueAmount < 0) {
                showUserPasswordEntryDialog(com.pelbeno.siiopa.model.PaymentType.CASH);
                return;
            }
            // The payment type must be set before processPayment, which passes it to
            // OrderController and the processor.
            paymentType = PaymentType.CASH;
            this.processor = new SettleTicketProcessor(getActivity(), OroApplication.getCurrentUser());
            processor.addPaymentListener(this);
            processPayment(processor);
        } catch (PosException e) {
            if (e.getMessage().equals("This ticket was created in other terminal and cannot be modified in this terminal.")) {
                reloadTicket();
            } else {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch (StoreSubscriptionException ex) {
            PosMessageDialog.showError(getContext(), ex.getMessage());
        } catch (Exception e) {
            PosLog.error(getClass(), e);
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The summary is refreshed only when the pressed dialog button's text equals the Reload
     * string; any other button just closes the prompt.
     */
    private void reloadTicket() {
        PosMessageDialog.showSiiopaReloadDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((Button) view).getText().equals(getString(R.string.Reload))) {
                    updateSummary();
                }
            }
        });
    }

    @Override
    public void paymentCanceled() {
    }

    /**
     * Shared end point for finished payments, completion notifications and results from the
     * completion dialog.
     */
    @Override
    public void paymentDone() {
        if (windowMode) {
            getActivity().finish();
        } else {
            goToHomeView();
        }
    }

    @Override
    public void paymentDataChanged() {
        updateSummary();
    }

    @Override
    public void onPinchIn() {
    }

    @Override
    public void onPinchOut() {
    }

    private void resetCursorToEnd() {
        tfTenderedAmount.setSelection(tfTenderedAmount.getText().length());
    }

    /**
     * Settles the current ticket with the tendered text parsed by POSUtil, then opens the
     * completion dialog with the amounts from before and after settling.
     */
    private void processPayment(SettleTicketProcessor processor) throws Exception {
        Ticket ticket = OrderController.getTicket();
        // Captured before doSettle so that the dialog's "totalAmount" is the pre-payment due,
        // while its "dueAmount" is read from the ticket afterwards.
        dueAmount = ticket.getDueAmount();

        String txt = tfTenderedAmount.getText().toString();
        double tenderedAmount = POSUtil.parseDouble(txt);

        OrderController.getInstance().setSelectedPaymentType(paymentType);
        processor.setTicket(OrderController.getTicket());
        processor.doSettle(paymentType, tenderedAmount);

        showTransactionCompleteMsg(dueAmount, tenderedAmount, OrderController.getTicket(), processor.getTransaction());
    }

    /**
     * Splits the tender into paid and change amounts and starts PaymentCompleteMsgDialog with
     * request code 7; its result comes back through onActivityResult.
     */
    public void showTransactionCompleteMsg(double dueAmount, double tenderedAmount, Ticket ticket, PosTransaction transaction) {
        Intent intent = new Intent(getApplicationContext(), PaymentCompleteMsgDialog.class);

        double paidAmount;
        double changeAmount = 0;
        // Due 18.50 with 20 tendered gives change 1.50 and paid 18.50; 10 tendered gives paid 10
        // and change 0.
        if (tenderedAmount > dueAmount) {
            changeAmount = tenderedAmount - dueAmount;
            paidAmount = dueAmount;
        } else {
            paidAmount = tenderedAmount;
        }

        intent.putExtra("totalAmount", dueAmount);
        intent.putExtra("dueAmount", ticket.getDueAmount());
        intent.putExtra("tenderedAmount", tenderedAmount);
        intent.putExtra("paidAmount", paidAmount);
        intent.putExtra("changeAmount", changeAmount);

        if (windowMode) {
            intent.putExtra("windowMode", true);
        }

        startActivityForResult(intent, 7);
    }

    /**
     * Called by the pager on tab switches, possibly before the view exists, which is why the field
     * null check and updateSummary's own guard are needed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Records tab position 1 on every call, whether the tab is being shown or hidden.
        OroApplication.getInstance().setCurrentTabPosition(1);

        if (isVisibleToUser) {
            updateSummary();
        } else {
            // On hide, the field loses focus and the keyboard closes so neither lingers over
            // another tab.
            if (tfTenderedAmount != null) {
                tfTenderedAmount.clearFocus();
            }
            hideKeyboard();
        }
        setVisibleActionButtons(isVisibleToUser);
    }

    /**
     * The transactions button belongs to the host activity, not to this fragment's layout, so it
     * is looked up there once and bound once.
     */
    private void setVisibleActionButtons(boolean isVisible) {
        FragmentActivity ctx = getActivity();
        if (ctx != null) {
            if (btnTransaciton == null) {
                btnTransaciton = ctx.findViewById(R.id.btnTransactions);
                if (btnTransaciton != null) {
                    // SiiopaAction is given VOID_PAYMENTS along with the activity; the list opens
                    // through execute().
                    btnTransaciton.setOnClickListener(new SiiopaAction(getActivity(), UserPermission.VOID_PAYMENTS) {
                        @Override
                        public void execute() {
                            showTransactionList();
                        }
                    });
                }
            }
            // Shown only while this tab is visible and the ticket has at least one transaction.
            if (btnTransaciton != null)
                btnTransaciton.setVisibility(OrderController.getTicket().hasTransaction() && isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens TransactionListActivity only if at least one non-voided transaction exists; otherwise
     * a toast is shown.
     */
    private void showTransactionList() {
        try {
            TicketDAO.getInstance().checkVersion(OrderController.getTicket());
            Set<PosTransaction> transactions = OrderController.getTicket().getTransactions();

            int c = 0;
            if (transactions != null) {
                for (PosTransaction transaction : transactions) {
                    if (transaction.isVoided()) continue;
                    c++;
                }
            }
            if (c == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.No_Transaction_Found), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getActivity(), TransactionListActivity.class);
            startActivityForResult(intent, 7);
        } catch (PosException e) {
            if (e.getMessage().equals("This ticket was created in other terminal and cannot be modified in this terminal.")) {
                reloadTicket();
            } else {
                PosMessageDialog.showError(getActivity(), e.getMessage());
            }
        } catch (Exception ex) {
            PosLog.error(getClass(), ex);
            PosMessageDialog.showError(getContext(), ex.getMessage(), ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /*
         * update ui on resume unless the shown due amount is still current
         */

        OroApplication.getInstance().setCurrentContext(getApplicationContext());

        Ticket ticket = OrderController.getTicket();
        // The buttons are shown on resume only when the current tab is 2 and the ticket has
        // transactions.
        setVisibleActionButtons(getCurrentTab() == 2 && ticket.hasTransaction());

        // Only a positive due can skip the refresh; a zero or negative due always redraws, as does
        // any due whose formatted value differs from the label.
        if (ticket.getDueAmount() > 0 && lblDueAmount.getText().toString().equals(NumberUtil.formatNumber(ticket.getDueAmount()))) {
            return;
        }
        updateSummary();
    }

    /**
     * Recalculates the ticket and rewrites the order number, order type, due and tender labels and
     * the gratuity row; entering it also resets the tender field to the due amount.
     */
    private void updateSummary() {
        Ticket ticket = OrderController.getTicket();
        // Price recalculation happens even when the view is not yet created and the method returns
        // early below.
        ticket.calculatePrice();

        double gratuityAmount = ticket.getGratuityAmount();
        double dueAmount = getDueAmount();
        double gAmount = dueAmount - gratuityAmount;
        gAmount = gAmount > 0 ? gAmount : dueAmount; // if gratuity is not added


        String dueAmountValue = NumberUtil.formatNumber(ticket.getDueAmount());
        String gAmountValue = NumberUtil.formatNumber(gAmount);

        if (lblDueAmount == null) {
            return;
        }

        String orderNo = "";

        // A nonzero token number is preferred as the order number; otherwise the ticket id is
        // used, and an empty id shows the New_Ticket label in brackets.
        if (ticket.getTokenNo() != 0) {
            orderNo = String.valueOf(ticket.getTokenNo());
        } else {
            orderNo = ticket.getId();
        }

        lblOrderNo.setText(StringUtils.isEmpty(orderNo) ? "[" + getString(R.string.New_Ticket) + "]" : getString(R.string.Order) + " " + orderNo);
        TextView txt = findViewById(R.id.lblOrderType);
        txt.setText(OrderController.getInstance().getSelectedOrderType().getName());

        // Negative due switches the captions to refund wording, matching the refund path taken by
        // the pay buttons.
        lblDueAmountText.setText(ticket.getDueAmount() < 0 ? getString(R.string.Refundable) : getString(R.string.DueText));
        lblTenderedAmountText.setText(ticket.getDueAmount() < 0 ? getString(R.string.Refunded) : getString(R.string.TenderedText));

        lblDueAmount.setText(dueAmountValue);
        // Overwrites anything typed in the tender field with the full due amount and puts the
        // cursor at its end.
        tfTenderedAmount.setText(dueAmountValue);
        tfTenderedAmount.setSelection(dueAmountValue.length());

        // The gratuity row is shown only for a positive gratuity.
        if (ticket.getGratuityAmount() > 0) {
            lblGratuity.setText("Gratuity");
            tfGratuityAmnt.setText(NumberUtil.formatNumber(ticket.getGratuityAmount()));
            lblGratuity.setVisibility(View.VISIBLE);
            tfGratuityAmnt.setVisibility(View.VISIBLE);
        } else {
            lblGratuity.setVisibility(View.GONE);
            tfGratuityAmnt.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result skips all handling, including the final refresh.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Request 101 carries a gratuity; the other branches are chosen by result code, so 7, 2
        // and 1 are result codes set by the started activities.
        if (requestCode == 101) {
            hideKeyboard();
            double gratuityValue = 0;
            try {
                // If reading the extra fails, for example with no data, the value stays 0 and the
                // gratuity is then set to 0.
                gratuityValue = data.getDoubleExtra("value", 0);
            } catch (Exception e) {
            }


            // Negative values are ignored, leaving the ticket's gratuity unchanged.
            if (gratuityValue >= 0) {
                OrderController.getTicket().setGratuityAmount(gratuityValue);
            }
        } else if (resultCode == 7) {
            boolean transactionPerformed = data.getBooleanExtra("paymentStatus", false);
            if (!transactionPerformed) {
                OrderController.getInstance().resetOrder();
                paymentDone();
            } else {
                OroApplication.getInstance().setCurrentTabPosition(2);
                paymentDataChanged();
            }
        } else if (resultCode == 2) {
            paymentType = PaymentType.CREDIT_CARD;
            this.processor = new SettleTicketProcessor(getActivity(), OroApplication.getCurrentUser());
            processor.addPaymentListener(this);
            processor.setCardNumber(data.getStringExtra("cardNumber"));
            processor.setCardExpMonth("" + data.getIntExtra("expiredMonth", 0));
            processor.setCardExpYear("" + data.getIntExtra("expiredYear", 0));

            try {
                processPayment(processor);
            } catch (Exception e11) {
                PosMessageDialog.showError(POSUtil.getFocusedWindow(), e11.getMessage());
            }
        } else if (resultCode == 1) {
            goToHomeView();
        }

        // Runs after every non-cancelled result, including after the home or finish paths above.
        updateSummary();

    }

    /**
     * Broadcasts TRANSACTION_COMPLETE in review mode, otherwise PAYMENT_COMPLETE; dataSetChanged
     * turns these into finishing the activity or paymentDone.
     */
    public void cashPaymentDirection() {
        OroApplication.getInstance().notifyDataUpdated(getApplicationContext(), isReview ?
                NotificationType.TRANSACTION_COMPLETE : NotificationType.PAYMENT_COMPLETE, null);
    }

    /**
     * Opens ReviewActivity with the current isReview flag; no result is awaited.
     */
    public void initActivityAsDialogForReview() {
        Intent intent = new Intent(getApplicationContext(), ReviewActivity.class);
        intent.putExtra("isReview", isReview);
        startActivity(intent);
    }

    /**
     * Parses with the default-locale NumberFormat, which reads a leading number, so "12abc" gives
     * 12. Any failure in the block, including an empty field, is rethrown as a PosException with
     * the Invalid_Tender_Amount message.
     */
    private double getTenderAmountFieldValue() {
        try {
            String s = tfTenderedAmount.getText().toString();
            Number n = NumberFormat.getNumberInstance().parse(s);
            double tenderedAmount = n.doubleValue();
            Ticket ticket = OrderController.getTicket();
            // A positive due rejects a negative tender; a negative due allows either sign, which
            // doRefund then strips with Math.abs.
            if (ticket.getDueAmount() > 0 && tenderedAmount < 0) {
                throw new PosException(getString(R.string.Invalid_Tender_Amount));
            }
            if (ticket.getDueAmount() == 0 && tenderedAmount > 0) {
                throw new PosException(getString(R.string.No_Payment_Needed));
            }
            return tenderedAmount;
        } catch (Exception e) {
            throw new PosException(getString(R.string.Invalid_Tender_Amount));
        }
    }

    public double getDueAmount() {
        Ticket ticket = OrderController.getTicket();
        return ticket.getDueAmount();
    }

    @Override
    public void dataSetChanged(Intent intent) {
        Integer messageType = intent.getIntExtra("messageType", 0);
        // A missing messageType extra reads as 0 and is ignored; unknown types fall through
        // without action.
        if (messageType == 0) return;
        if (messageType == NotificationType.TRANSACTION_COMPLETE) {
            getActivity().finish();
        } else if (messageType == NotificationType.PAYMENT_COMPLETE) {
            paymentDone();
        } else if (messageType == NotificationType.PAYMENT_DATA_CHANGED) {
            updateSummary();
        }
    }

    private void initTableLayout() {
    }

    /**
     * Layout inflated by onCreateView; the ids looked up in init must exist in it.
     */
    int getContentViewId() {
        return R.layout.order_settle_view;
    }
}
