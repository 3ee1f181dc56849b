/*
 * Lists the non-voided payments of the ticket held by OrderController and lets the user reverse
 * one. A row tap asks for confirmation. A card payment through a gateway that is not an
 * ExternalPaymentGatewayPlugin is then sent to RefundProcessActivity, and anything else is
 * reversed through TicketDAO. After a direct reversal the ticket is reloaded, handed back to
 * OrderController, and the list is refilled and redrawn. When no live payments remain, the screen
 * finishes with result code 7 and a "paymentStatus" flag.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.adapter.recycler.PosTransactionViewAdapter;
import com.pelbeno.siiopa.config.CardConfig;
import com.pelbeno.siiopa.extension.ExternalPaymentGatewayPlugin;
import com.pelbeno.siiopa.extension.PaymentGatewayPlugin;
import com.pelbeno.siiopa.model.CreditCardTransaction;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.payment.RefundProcessActivity;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.CurrencyUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TransactionListActivity extends Activity {

	private RecyclerView ticketTableView;
	/**
	 * Handed to the adapter once, and loadTransactions refills this same instance in place before
	 * the adapter is notified.
	 */
	private List<PosTransaction> posTransactions = new ArrayList<>();
	private Ticket ticket;

	private LinearLayoutManager itemLayoutManager;
	private PosTransactionViewAdapter mPosTransactionAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_list_view);

		// Without a current ticket there is nothing to list, so the screen closes immediately.
		ticket = OrderController.getTicket();
		if (ticket == null) {
			finish();
			return;
		}

		// If no live payments exist, this call already finishes the activity with result 7, but
		// the rest of onCreate still builds the views.
		loadTransactions();

		TextView genInfo = (TextView) findViewById(R.id.receiptOrderInfo);
		String chkNo = getString(R.string.Chk) + " " + ticket.getId();
		String tokenNo = getString(R.string.Token_) + " " + ticket.getTokenNo();
		String html = "<b>" + tokenNo + "</b>";
		genInfo.setText(Html.fromHtml(chkNo
				+ "<br>" + html + "<br><br>"));

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both buttons return RESULT_CANCELED, and Cancel is hidden below, so OK is the
				// only way out besides Back.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		btnCancel.setVisibility(View.GONE);

		initializeAdapter();

	}

	private void loadTransactions() {
		posTransactions.clear();
		// Recalculates totals so that the transactions and the due amount read below are current.
		ticket.calculatePrice();
		Set<PosTransaction> transactions = ticket.getTransactions();
		if (transactions == null) {
			transactions = new HashSet<>();
		}
		for (PosTransaction transaction : transactions) {
			if (transaction.isVoided())
				continue;
			posTransactions.add(transaction);
		}

		if (posTransactions.size() == 0) {
			Intent returnIntent = new Intent();
			// The flag is true when anything is still due. For example, a due amount of 12.50
			// gives true and 0 gives false. Result code 7 keeps this outcome apart from OK and
			// CANCELED.
			returnIntent.putExtra("paymentStatus", ticket.getDueAmount().doubleValue() != 0);
			setResult(7, returnIntent);
			finish();
		}

	}

	private void initializeAdapter() {
		ticketTableView = (RecyclerView) findViewById(R.id.transaction_list);

		mPosTransactionAdapter = new PosTransactionViewAdapter();

		final View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// A tap always passes voidAmt false, so the confirmation dialog is always shown
				// for list taps.
				final PosTransaction transaction = (PosTransaction) v.getTag();
				TransactionListActivity.this.doReversePayment(transaction, false);
			}
		};

		mPosTransactionAdapter.setListener(listener);

		itemLayoutManager = new LinearLayoutManager(this.getApplicationContext(), RecyclerView.VERTICAL, false);

		ticketTableView.setLayoutManager(itemLayoutManager);

		ticketTableView.setItemAnimator(new DefaultItemAnimator());

		mPosTransactionAdapter.setItems(posTransactions);

		ticketTableView.setAdapter(mPosTransactionAdapter);
	}

	private void doReversePayment(final PosTransaction posTransaction, final boolean voidAmt2) {

		try {
			// Reversal is refused for a ticket that has already been refunded.
			if (ticket.isRefunded()) {
				PosMessageDialog.showSiiopaOkDialog(this,
						getString(R.string.Transaction_Reverse_Refund_Msg));
				return;
			}

			// With voidAmt true the confirmation is skipped and the reversal runs at once.
			if(voidAmt2){
				doPerformToVoidTransaction(posTransaction, voidAmt2);
			} else {


				PosMessageDialog.showSiiopaYesNoDialog(this,
						getString(R.string.Void_Confirmation), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Button btn = (Button) v;

								// Proceeds only when the button text equals "yes", ignoring case.
								if (btn.getText().toString().equalsIgnoreCase("yes")) {

									doPerformToVoidTransaction(posTransaction, voidAmt2);
								}
							}
						});
			}


		} catch (Exception ex) {
			PosMessageDialog.showSiiopaOkDialog(this,
					getString(R.string.Void_Failure_Msg));
		}
	}


	private void doPerformToVoidTransaction(PosTransaction posTransaction, boolean voidAmt) {
		try {
			// This local set shadows the field. The loop only checks that a transaction with the
			// same id is on the ticket, then acts on the passed object and stops at the first
			// match. If no id matches, nothing happens.
			Set<PosTransaction> posTransactions = ticket.getTransactions();
			if(posTransactions != null){
				for (PosTransaction transaction : posTransactions){
					if(!transaction.getId().equals(posTransaction.getId())){
						continue;
					}

					PaymentGatewayPlugin paymentProcessor = CardConfig.getPaymentGateway();
					// Card payments through a gateway that is not an ExternalPaymentGatewayPlugin
					// are refunded on RefundProcessActivity. That screen finds the
					// transaction through OrderController. Everything else is reversed directly.
					if (!voidAmt && posTransaction instanceof CreditCardTransaction
							&& !(paymentProcessor instanceof ExternalPaymentGatewayPlugin)
							) {

						OrderController.getInstance().setCurrentTransaction(
								posTransaction);

						Intent intent = new Intent(
								TransactionListActivity.this,
								RefundProcessActivity.class);
						// The refund screen is given the full amount of the transaction.
						intent.putExtra("refundAmount",
								posTransaction.getAmount());
						startActivityForResult(intent,
								RefundActivity.REFUND_REQUEST);
					} else {

						TicketDAO.getInstance().reversePayment(this, ticket,
								posTransaction,
								voidAmt);

						// Reloads the ticket after the reversal so its transactions reflect the
						// voided state, and stores it back on OrderController for other screens.
						ticket = DataProvider.get(this)
								.loadFullTicket(ticket);

						OrderController.getInstance().setTicket(ticket);

						 // If the reversed payment was the last live one, this finishes the screen
						 // with result 7.
						 loadTransactions();
						
						mPosTransactionAdapter.notifyDataSetChanged();

						TicketDAO.getInstance().loadFullTicketById(ticket.getId());
					}
					break;
				}

			}

		}catch (Exception ex){
			PosMessageDialog.showSiiopaOkDialog(this,
					getString(R.string.Void_Failure_Msg));
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. A successful refund reads "refundedAmount", which
		// defaults to 0.0 when absent.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
			case RefundActivity.REFUND_REQUEST:
				if (resultCode == Activity.RESULT_OK) {
					double refundedAmount = data.getDoubleExtra("refundedAmount", 0.0);
					refundComplete(refundedAmount);
				}
				break;
		}
	}

	private void refundComplete(double refundAmount) {
		Toast.makeText(this,
				getString(R.string.Refunded) + CurrencyUtil.getCurrencySymbol()
						+ refundAmount, Toast.LENGTH_SHORT).show();

		// Refreshes the list so a refunded payment that is now voided disappears.
		loadTransactions();
		mPosTransactionAdapter.notifyDataSetChanged();
	}
}
