/*
 * reloadData puts the shared dataModel back at row 0 and refills it, then selects the ticket named
 * by the current intent's ticketId. Scrolling to the bottom calls loadNextPage, which moves the
 * row index on by one page and loads again. The adapter reads dataModel directly, so every load
 * ends with notifyDataSetChanged. Edit, settle and details all start from getSelectedTicket, which
 * shows a toast and returns null when no row is selected, and each loads the ticket in full by its
 * id.
 */
package com.pelbeno.siiopa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.action.SiiopaAction;
import com.pelbeno.siiopa.adapter.recycler.TicketListViewAdapter;
import com.pelbeno.siiopa.dialog.OrderTypeSelectionDialog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.PaymentStatusFilter;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.UserPermission;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.order.OrderView;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.ui.views.order.OrderController;

/**
 * Home of the orders: the open tickets of this terminal, newest first, a page at a time as the
 * list scrolls, with actions on the selected one. A "ticketId" extra (from a notification)
 * selects that ticket.
 */
public class SwitchboardViewActivity extends BaseViewActivity {

	private final PaginatedListModel<Ticket> dataModel = new PaginatedListModel<>();
	private TicketListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.btnDrawer).setOnClickListener(v -> drawerActionPerformed());

		adapter = new TicketListViewAdapter(dataModel);
		adapter.setActivity(this);
		RecyclerView ticketListView = findViewById(R.id.ticketListView);
		ticketListView.setLayoutManager(new LinearLayoutManager(this));
		ticketListView.setAdapter(adapter);
		ticketListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				// dy > 0 limits this to downward scrolls, and canScrollVertically(1) is false only
				// at the bottom; repeated calls there are stopped by the check in loadNextPage.
				if (dy > 0 && !recyclerView.canScrollVertically(1)) {
					loadNextPage();
				}
			}
		});

		findViewById(R.id.btnOrderNew).setOnClickListener(v -> {
			// The current order is cleared before a type is picked, so the new order starts empty.
			OrderController.getInstance().resetOrder();
			open(OrderTypeSelectionDialog.class);
		});
		findViewById(R.id.btnOrderEdit).setOnClickListener(v -> doEditOrder());
		findViewById(R.id.btnOrderSettle).setOnClickListener(new SiiopaAction(this, UserPermission.SETTLE_TICKET) {
			public void execute() {
				Ticket ticket = getSelectedTicket();
				if (ticket != null) {
					openTicket(ticket, 2);
				}
			}
		});
		findViewById(R.id.btnOrderDetails).setOnClickListener(v -> showOrderInfo());

		registerConnection();
		regiserToRefreshableView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the old one so that the reloadData run by onResume reads the new
		// ticketId.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		OroApplication.getInstance().setCurrentContext(this);
		reloadData();
	}

	@Override
	public void reloadData() {
		super.reloadData();
		// Starting again at row 0 drops the pages loaded by scrolling, so a reload shows only the
		// first page.
		dataModel.setCurrentRowIndex(0);
		TicketDAO.getInstance().findAllTickets(null, PaymentStatusFilter.OPEN, false, true, dataModel, true, false);
		// A null ticketId, or one not among the loaded rows, gives -1.
		adapter.setSelectedIndex(indexOf(getIntent().getStringExtra("ticketId")));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Appends the next page, unless the last one loaded was not full.
	 */
	private void loadNextPage() {
		// With a page size of 20 at row 0, nextRowIndex is 20. A size of 20 loads the rows from 20
		// on; a size of 15 means the last page was short, so nothing is loaded.
		int nextRowIndex = dataModel.getCurrentRowIndex() + dataModel.getPageSize();
		if (dataModel.getSize() < nextRowIndex) {
			return;
		}
		dataModel.setCurrentRowIndex(nextRowIndex);
		TicketDAO.getInstance().findAllTickets(null, PaymentStatusFilter.OPEN, false, true, dataModel, false, false);
		adapter.notifyDataSetChanged();
	}

	private int indexOf(String ticketId) {
		for (int i = 0; ticketId != null && i < dataModel.getSize(); i++) {
			if (ticketId.equals(dataModel.getElementAt(i).getId())) {
				return i;
			}
		}
		return -1;
	}

	private Ticket getSelectedTicket() {
		Ticket ticket = adapter.getSelectedTicket();
		if (ticket == null) {
			Toast.makeText(this, R.string.Please_Select_Ticket, Toast.LENGTH_SHORT).show();
		}
		return ticket;
	}

	/**
	 * The owner edits at once; another user's ticket needs the permission to edit it.
	 */
	private void doEditOrder() {
		final Ticket ticket = getSelectedTicket();
		if (ticket == null) {
			return;
		}
		// Only an exact match of the current user's id with the ticket's owner id skips the
		// permission check.
		if (OroApplication.getCurrentUser().getId().equals(ticket.getOwnerId())) {
			openTicket(ticket, 1);
			return;
		}
		// The permission action is run at once with no view, as its click would be, so execute
		// runs only if that action lets it.
		new SiiopaAction(this, UserPermission.EDIT_OTHER_USERS_TICKETS) {
			public void execute() {
				openTicket(ticket, 1);
			}
		}.onClick(null);
	}

	/**
	 * Opens the fully loaded ticket in the order view on the given tab (1 order, 2 settle).
	 */
	private void openTicket(Ticket ticket, int tabNo) {
		// The list's row is replaced in OrderController by the full ticket, and the reorder flag
		// brings a running OrderView forward instead of starting another.
		OrderController.getInstance().setTicket(TicketDAO.getInstance().loadFullTicketById(ticket.getId()));
		Intent intent = new Intent(this, OrderView.class);
		intent.putExtra("tabNo", tabNo);
		intent.putExtra("editMode", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	private void showOrderInfo() {
		Ticket ticket = getSelectedTicket();
		if (ticket != null) {
			// The ticket is handed over statically, so it has to be set before the screen opens.
			OrderInfoActivity.setTicket(TicketDAO.getInstance().loadFullTicketById(ticket.getId()));
			open(OrderInfoActivity.class);
		}
	}

	/**
	 * Back leaves the orders for the home menu.
	 */
	@Override
	public void onBackPressed() {
		// With no home view, goToHomeView finishes the screen that calls it instead of bringing
		// the orders back.
		OroApplication.getInstance().setHomeView(null);
		startActivity(new Intent(this, HomeViewActivity.class));
		finish();
	}

	@Override
	public int getContentViewId() {
		return R.layout.switchboard_view;
	}
}
