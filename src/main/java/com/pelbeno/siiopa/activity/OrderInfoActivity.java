/*
 * Shows a read-only receipt view of one ticket, with a store header, ticket details, item rows, a
 * charge breakdown, totals, tips, payments and the amount due. The ticket sits in a static field.
 * Callers set it through setTicket before launch, or the useCurrentTicket extra makes onCreate
 * take OrderController's ticket instead. onCreate builds the adapter first, then computes prices
 * and rows, then fills every label. The Print button passes the ticket to PrintService. Tapping an
 * item row opens the modifier selection screen to edit that item.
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
import com.pelbeno.siiopa.adapter.recycler.OrderInfoViewAdapter;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.ITicketItem;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.RefundTransaction;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.modifier.ModifierSelectionModel;
import com.pelbeno.siiopa.print.PrintService;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.ui.views.order.TicketItemRowCreator;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class OrderInfoActivity extends Activity {

	private RecyclerView ticketTableView;
	private OrderInfoViewAdapter mTicketItemAdapter;
	private LinearLayoutManager itemLayoutManager;

	private TextView lblReceiptHeader;
	private TextView lblReceiptOrderInf;
	private TextView lblReceiptExtraOrderInf;
	private boolean useCurrentTicket;
	/**
	 * Static, so every instance of this screen shares it and it outlives each one. It keeps
	 * whatever value it last had unless useCurrentTicket replaces it in onCreate.
	 */
	private static Ticket ticket;
	/**
	 * Stays an empty list when no ticket is set, because populateOrderInfo returns before building
	 * rows.
	 */
	private List<ITicketItem> ticketItems = new ArrayList<ITicketItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info_view);
		// Touches outside the window do not close it, so the screen leaves only through its
		// buttons or back.
		setFinishOnTouchOutside(false);

		lblReceiptHeader = (TextView) findViewById(R.id.receiptHeader);
		lblReceiptOrderInf = (TextView) findViewById(R.id.receiptOrderInfo);
		lblReceiptExtraOrderInf = (TextView) findViewById(R.id.receiptExtraOrderInfo);

		Store defaultStore = OroApplication.getInstance().getStore();
		StringBuilder sb = new StringBuilder();
		// Header lines are joined with <br> and rendered through Html.fromHtml. The address and
		// telephone lines are added only when non-empty, so a store with just a name shows a
		// single line.
		sb.append(defaultStore.getName()).append("<br>");

		if (StringUtils.isNotEmpty(defaultStore.getAddressLine1())) {
			sb.append(defaultStore.getAddressLine1()).append("<br>");

		}
		if (StringUtils.isNotEmpty(defaultStore.getTelephone())) {
			sb.append(defaultStore.getTelephone()).append("<br>");
		}

		lblReceiptHeader.setText(Html.fromHtml(sb.toString()));

		Intent intent = getIntent();
		useCurrentTicket = intent.getBooleanExtra("useCurrentTicket", false);
		if (useCurrentTicket) {
			ticket = OrderController.getTicket();
		}

		Button okButton = findViewById(R.id.btnOk);
		okButton.setText("Print");
		// Callers can pass hidePrintButton to remove the button from the layout entirely (GONE)
		// rather than leaving blank space.
		boolean hidePrintButton = intent.getBooleanExtra("hidePrintButton", false);
		okButton.setVisibility(hidePrintButton ? View.GONE : View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prints the static ticket as it stands at the moment of the click.
				doPrintOrder(ticket);
			}
		});

		Button cancelButton = findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		// The adapter must exist before updateView runs, because updateView hands it the rows that
		// populateOrderInfo builds.
		initializeAdapter();

		populateOrderInfo();

		updateView();
	}

	@Override
	public void onBackPressed() {
		// Back also clears OrderController's clone ticket, while the Cancel button only closes.
		OrderController.getInstance().setCloneTicket(null);
		close();
	}

	private void close() {
		// Both exits report RESULT_CANCELED; nothing in this screen sets RESULT_OK.
		this.setResult(RESULT_CANCELED);
		finish();
	}

	private void populateOrderInfo() {
		if (ticket == null) {
			return;
		}

		// Prices are recalculated before rows are built, so the totals that updateView reads
		// reflect the current items.
		ticket.calculatePrice();

		ticketItems = TicketItemRowCreator.calculateTicketRows(ticket, true);
	}

	/**
	 * Reads the static ticket directly, so it relies on a ticket having been set by the time
	 * onCreate reaches it.
	 */
	private void updateView() {
		StringBuilder sb = new StringBuilder();
		// The check number line appears only for a ticket with an id, and a token number of 0 is
		// treated as no token.
		if (ticket.getId() != null) {
			String strTicketId = "CHK # " + ticket.getId();
			sb.append(strTicketId).append("<br>");
		}

		if(ticket.getTokenNo() != 0) {
			sb.append("<b>"+getString(R.string.Token_)+" "+ticket.getTokenNo()+" </b> ").append("<br>").append("<br>");
		}
		lblReceiptOrderInf.setText(Html.fromHtml(sb.toString()));

		sb = new StringBuilder();

		if (ticket.getOrderType() != null) {
			sb.append("* " + ticket.getOrderType().getName() + " *").append("<br>");
		}

		if (ticket.getTerminal() != null) {
			sb.append(getString(R.string.Terminal_) + " " + ticket.getTerminal().getDisplayName()).append("<br>");
		}
		// The table line appears only when the ticket has at least one table number, and the guest
		// count is shown beside the table list.
		if (ticket.getTableNumbers() != null && ticket.getTableNumbers().size() > 0) {
			sb.append(getString(R.string.Table_) + " " + ticket.getTableNumbers() +
							" Guest: " + ticket.getNumberOfGuests()).append("<br>");
		}

		if (ticket.getOwner() != null) {
			sb.append(getString(R.string.Server_) + " " + ticket.getOwner().getFullName()).append("<br>");
		}
		if (ticket.getCustomer() != null) {
			sb.append(getString(R.string.Customer_) + " " + ticket.getCustomer().getName()).append("<br>");
		}

		// The printed time is the moment this view is built, not a time stored on the ticket.
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy hh:mm:ss  a");
		sb.append(getString(R.string.Printed) + " " + formatter.format(new Date())).append("<br>");

		lblReceiptExtraOrderInf.setText(Html.fromHtml(sb.toString()));

		TextView lblSummaryTitle = findViewById(R.id.receiptSummaryTitleText);
		TextView lblSummary = findViewById(R.id.receiptSummaryText);

		String currencySymbol = CurrencyUtil.getCurrencySymbol();
		StringBuilder summaryTitleSB = new StringBuilder();
		StringBuilder summarySB = new StringBuilder();

		Double total = ticket.getTotalAmount();
		Double subtotal = ticket.getSubtotalAmount();

		// The breakdown is built only when total and subtotal differ. For example, subtotal 10.00
		// and total 10.00 leaves both summary labels empty, while a total of 10.80 lists the
		// subtotal plus each charge above zero. Titles and amounts go into two parallel builders,
		// and every <br> is added to both so their rows stay aligned.
		if (!Objects.equals(total, subtotal)) {

			summaryTitleSB.append(getString(R.string._Subtotal) + currencySymbol);
			summarySB.append(NumberUtil.formatNumber(subtotal));

			if (ticket.getDiscountAmount() > 0) {
				summaryTitleSB.append("<br>");
				summarySB.append("<br>");

				summaryTitleSB.append(getString(R.string._Discount) + currencySymbol);
				summarySB.append(NumberUtil.formatNumber(ticket.getDiscountAmount()));

			}

			if (ticket.getServiceCharge() > 0) {
				summaryTitleSB.append("<br>");
				summarySB.append("<br>");

				summaryTitleSB.append(getString(R.string._Service_Charge) + currencySymbol);
				summarySB.append(NumberUtil.formatNumber(ticket.getServiceCharge()));

			}

			if (ticket.getTaxAmount() > 0) {
				summaryTitleSB.append("<br>");
				summarySB.append("<br>");

				summaryTitleSB.append(getString(R.string._Tax) + currencySymbol);
				summarySB.append(NumberUtil.formatNumber(ticket.getTaxAmount()));
			}

			if (ticket.getFeeAmount() > 0) {
				summaryTitleSB.append("<br>");
				summarySB.append("<br>");

				summaryTitleSB.append(getString(R.string._Fee) + currencySymbol);
				summarySB.append(NumberUtil.formatNumber(ticket.getFeeAmount()));
			}
		}

		TextView lblTotalText = findViewById(R.id.lblTotalText);
		TextView lblTotalAmount = findViewById(R.id.lblTotalAmount);

		lblTotalText.setText(getString(R.string._Total) + currencySymbol);
		lblTotalAmount.setText(NumberUtil.formatNumber(ticket.getTotalAmount()));

		double gratuityAmount = ticket.getGratuityAmount();
		// The tips and grand total sections are made visible only when the gratuity is above zero.
		// For example, total 20.00 with gratuity 3.00 shows a grand total of 23.00.
		if (gratuityAmount > 0) {

			TextView lblTipsText = findViewById(R.id.lblTipsText);
			TextView lblTipsAmount = findViewById(R.id.lblTipsAmount);

			lblTipsText.setText(getString(R.string._Tips) + currencySymbol);
			lblTipsAmount.setText(NumberUtil.formatNumber(ticket.getGratuityAmount()));

			TextView lblGrandTotalText = findViewById(R.id.lblGrandTotalText);
			TextView lblGrandTotalAmount = findViewById(R.id.lblGrandTotalAmount);

			View grandTotalSection = findViewById(R.id.grandTotalSection);
			grandTotalSection.setVisibility(View.VISIBLE);

			View tipsSection = findViewById(R.id.tipsSection);
			tipsSection.setVisibility(View.VISIBLE);

			lblGrandTotalText.setText("Grand total" + currencySymbol);
			lblGrandTotalAmount.setText(NumberUtil.formatNumber(ticket.getTotalAmount() + ticket.getGratuityAmount()));

		}

		TextView lblPaymentSummaryText = findViewById(R.id.lblPaymentSummaryText);
		TextView lblPaymentSummaryAmount = findViewById(R.id.lblPaymentSummaryAmount);

		Set<PosTransaction> transactions = ticket.getTransactions();
		// Payments are listed in transaction-time order, voided ones are skipped, and the section
		// is made visible only when the ticket has transactions.
		if (ticket.hasTransaction()) {
			List<PosTransaction> transactionList = new ArrayList<>(transactions);
			// transactions without a time sort first
			Collections.sort(transactionList, new Comparator<PosTransaction>() {
				@Override
				public int compare(PosTransaction t1, PosTransaction t2) {
					if(t1.getTransactionTime() == null) return t2.getTransactionTime() == null ? 0 : -1;
					if(t2.getTransactionTime() == null) return 1;
					return (t1.getTransactionTime().compareTo(t2.getTransactionTime()));
				}
			});
			Iterator<PosTransaction> iterator = transactionList.iterator();
			while (iterator.hasNext()) {
				PosTransaction t = iterator.next();

				if (t.isVoided()) continue;

				boolean isRefund = t instanceof RefundTransaction;

				// append adds to whatever text the labels already hold rather than replacing it. A
				// refund is labelled with its payment type and its amount is negated, so a 5.00
				// refund reads -5.00.
				lblPaymentSummaryText
							.append((isRefund ? t.getPaymentType() + " Refund" : t.getPaymentTypeObj().getDisplayString()) + currencySymbol);
				lblPaymentSummaryAmount.append(NumberUtil.formatNumber(isRefund ? -t.getAmount() : t.getAmount()));

				if (iterator.hasNext()) {
					lblPaymentSummaryText.append(Html.fromHtml("<br>"));
					lblPaymentSummaryAmount.append(Html.fromHtml("<br>"));
				}
			}
			View paymentSummarySection = findViewById(R.id.paymentSummarySection);
			paymentSummarySection.setVisibility(View.VISIBLE);
		}

		TextView lblDueText = findViewById(R.id.lblDueText);
		TextView lblDueAmount = findViewById(R.id.lblDueAmount);

		lblDueText.setText(getString(R.string._Due) + currencySymbol);
		lblDueAmount.setText(NumberUtil.formatNumber(ticket.getDueAmount()));

		lblSummaryTitle.setText(Html.fromHtml(summaryTitleSB.toString()));
		lblSummary.setText(Html.fromHtml(summarySB.toString()));

		// Rows are handed to the adapter after all labels are filled.
		mTicketItemAdapter.setItems(ticketItems);
	}

	/**
	 * Any exception from printing becomes a short toast with its message, and the screen stays
	 * open.
	 */
	private void doPrintOrder(Ticket ticket) {
		try {
			PrintService.doPrintTicket(this, ticket);
		} catch (Exception x) {
			showError(x.getMessage());
		}
	}

	private void showError(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void initializeAdapter() {
		ticketTableView = findViewById(R.id.ticket_item_list);

		mTicketItemAdapter = new OrderInfoViewAdapter();
		mTicketItemAdapter.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(), ModifierItemSelectionActivity.class);
				Ticket ticket = OrderController.getTicket();
				// Each row view's tag must hold its TicketItem. A row whose item has no menu item
				// does nothing.
				TicketItem selectedTicketItem = (TicketItem) v.getTag();
				MenuItem menuItem = selectedTicketItem.getMenuItem();
				if (menuItem == null) {
					return;
				}
				// Modifier specs are loaded into the menu item before it is wrapped in the
				// selection model. The model is built with OrderController's current ticket, not
				// necessarily the one displayed here.
				MenuItemDAO.getInstance().loadMenuModifierSpecs(menuItem);

				selectedTicketItem.setMenuItem(menuItem);

				ModifierSelectionModel modifierSelectionModel = new ModifierSelectionModel(ticket, selectedTicketItem,
								selectedTicketItem.getMenuItem());
				intent.putExtra("modifierSelectionModel", modifierSelectionModel);
				intent.putExtra("editMode", true);

				startActivityForResult(intent, 0);
			}
		});

		// Vertical, top-to-bottom list of ticket rows.
		itemLayoutManager = new LinearLayoutManager(getApplicationContext());
		itemLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		itemLayoutManager.setReverseLayout(false);

		ticketTableView.setLayoutManager(itemLayoutManager);
		ticketTableView.setItemAnimator(new DefaultItemAnimator());
		ticketTableView.setAdapter(mTicketItemAdapter);

	}

	/**
	 * Must be called before the activity starts whenever useCurrentTicket is not passed, because
	 * onCreate then uses this value as it is.
	 */
	public static void setTicket(Ticket ticket) {
		OrderInfoActivity.ticket = ticket;
	}
}
