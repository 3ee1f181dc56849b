/*
 * Lets the user add discounts to the order held as a cloned ticket in the shared OrderController,
 * either to the whole ticket or to the items selected in the ticket item list. Taps on a discount
 * arrive through discountSelected, which checks the ADD_DISCOUNT permission and then sends the
 * discount to the ticket or the item path by its qualification type. Each path edits the cloned
 * ticket, recalculates prices and refreshes the item list, and the ticket path also refreshes the
 * ticket discount panel. Done hands the clone back through the controller, and Cancel clears it.
 */
package com.pelbeno.siiopa.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.action.SiiopaAction;
import com.pelbeno.siiopa.adapter.recycler.DiscountSelectionListener;
import com.pelbeno.siiopa.adapter.recycler.DiscountsListAdapter;
import com.pelbeno.siiopa.adapter.recycler.TicketItemListViewAdapter;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Discount;
import com.pelbeno.siiopa.model.ITicketItem;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketDiscount;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.model.UserPermission;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.ITicketItemSelectionListener;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class DiscountSelectionActivity extends BaseViewActivity implements DiscountSelectionListener, DataChangeListener,
		ITicketItemSelectionListener {
	private Button btnDone;
	private TicketItemListViewAdapter itemAdapter;
	/**
	 * Set by itemSelected; the apply methods read the adapter's current selection instead of this
	 * field.
	 */
	private TicketItem ticketItem;
	/**
	 * Read once in onCreate and used by the item adapter and the remove listener, while the apply
	 * methods fetch the cloned ticket from the controller again.
	 */
	private Ticket ticket;
	private ImageButton removeTicketDiscount;
	private LinearLayout ticketDiscountPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolbar(this);
		btnDone = (Button) findViewById(R.id.btnOk);
		ticketDiscountPanel = (LinearLayout) findViewById(R.id.ticketDiscountLayout);
		removeTicketDiscount = (ImageButton) findViewById(R.id.btnRemove);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		// Must be assigned before initTicketItems and updateTicketDiscount, since both read this
		// field.
		this.ticket = OrderController.getInstance().getClonedTicket();

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the clone drops every change made on this screen before closing.
				OrderController.getInstance().clearClonedTicket();
				finish();
			}
		});
		btnCancel.setFocusable(true);
		// With editMode set, both Cancel and Done are hidden, so only back press closes the
		// screen, and it neither clears nor finishes the selection.
		if (getIntent().getBooleanExtra("editMode", false))
			btnCancel.setVisibility(View.GONE);
		btnDone.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doFinishDiscountSelection();
			}
		});
		btnDone.setFocusable(true);
		if (getIntent().getBooleanExtra("editMode", false))
			btnDone.setVisibility(View.GONE);
		initTicketItems();
		updateTicketDiscount(ticket);
	}

	private void doFinishDiscountSelection() {
		try {
			OrderController.getInstance().doFinishDiscountSelection();
			finish();
		} catch (Exception e) {
			PosMessageDialog.showError(getApplicationContext(), e.getMessage());
		}
	}

	private void initDiscountTabs(boolean loadGrid) {
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.discountRecyclerView);
		FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
		flexboxLayoutManager.setFlexDirection(FlexDirection.COLUMN);
		flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
		flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
		// Portrait gets a three-column grid; any other orientation gets a flexbox that fills
		// columns and wraps.
		recyclerView.setLayoutManager(loadGrid ? new GridLayoutManager(this, 3) : flexboxLayoutManager);
		DiscountsListAdapter orderAdapter = new DiscountsListAdapter(this);
		orderAdapter.setListener(this);
		recyclerView.setAdapter(orderAdapter);
		List<Discount> discounts = DataProvider.get(this).findAllDiscount(0);
		orderAdapter.setDiscounts(discounts);
	}

	private void initTicketItems() {
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ticket_item_list_grid);
		itemAdapter = new TicketItemListViewAdapter(ticket);
		recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(itemAdapter);

	}

	private void updateView() {
		// Prices are recalculated before the adapter refresh so the list shows totals that include
		// the latest discount change.
		ticket.calculatePrice();
		if (itemAdapter != null)
			itemAdapter.updateView(ticket);
	}

	protected void onResume() {
		super.onResume();
		btnDone.requestFocus();
		hideSoftKeyboard();
		TextView titleView = (TextView) findViewById(R.id.lblLoadingText);
		TextView labelBack= (TextView) findViewById(R.id.lblToolbarTitle);
		labelBack.setText(getString(R.string.action_previous));
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.apply_discount);
		// Orientation value 1 is Configuration.ORIENTATION_PORTRAIT.
		boolean gridOrientation = this.getResources().getConfiguration().orientation == 1;
		// The discount list and its adapter are rebuilt and reloaded on every resume, including
		// after a rotation.
		initDiscountTabs(gridOrientation);
		updateView();

	}

	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
					Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Unlike Cancel, this closes without clearing the cloned ticket.
	 */
	public void onBackPressed() {
		finish();
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_discount_selection;
	}

	@Override
	public boolean isEnableSelection() {
		return true;
	}

	@Override
	public void updateItem(Object model) {

	}

	private void applyDiscountToTicket(Discount discount) {
		Ticket clonedTicket = OrderController.getInstance().getClonedTicket();
		// A subtotal below the discount's minimum buy stops the apply; for example, a subtotal of
		// 20 with a minimum of 25 shows the error and leaves the ticket unchanged.
		if (clonedTicket.getSubtotalAmount() < discount.getMinimumBuy()) {
			PosMessageDialog.showError(this, getString(R.string.ticket_price_must_be_at_least) + " " + discount.getMinimumBuy());
			return;
		}
		TicketDiscount ticketDiscount = null;
		List<TicketDiscount> ticketDiscountList = clonedTicket.getDiscounts();
		List<TicketItem> ticketItemList= clonedTicket.getTicketItems();
		// Any item that already has a discount blocks a ticket discount. The item path refuses
		// when a ticket discount exists, so this screen never adds both kinds together.
		for(TicketItem ticketItem: ticketItemList)
		{
			if(isTicketItemDiscountAdded(ticketItem))
			{
				PosMessageDialog.showError(this, getString(R.string.ticketItem_discount_already_added_msg));
				return;
			}
		}
		if (ticketDiscountList != null && !ticketDiscountList.isEmpty()) {

			ticketDiscount = ticketDiscountList.get(0);
			if (ticketDiscount.getDiscountId().equals(discount.getId())) {

			}
		}
		// A ticket may carry at most one ticket discount, so any existing entry ends the apply
		// here.
		if(ticketDiscountList.size()>=1)
		{
			PosMessageDialog.showError(this, getString(R.string.Multiple_Discount_Not_Allowed));
			return;
		}
		// Once the list is known to be empty, ticketDiscount is still null, so this branch runs.
		if (ticketDiscount == null || ticketDiscount.getCouponQuantity() > discount.getMaximumOff()) {
			if (ticketDiscount != null) {
				Discount coupon = new DataProvider(this).getCoupon(ticketDiscount.getDiscountId());
				if (coupon != null && coupon.getType() == 2) {
					return;
				}
			}
			// type 2 discounts carry no fixed value
			boolean willModifyAmount = discount.getType() == 2;
			Double discAmount = 0.0;
			if (!willModifyAmount) {
				discAmount = discount.getValue();
			}
			// A new TicketDiscount is built from the discount and added to the clone; the else
			// branch would instead raise the coupon quantity of the matching entry.
			if (ticketDiscount == null
					|| ticketDiscount.getValue().doubleValue() != discAmount.doubleValue()) {
				ticketDiscount = Ticket.convertToTicketDiscount(discount, clonedTicket);
				clonedTicket.addTodiscounts(ticketDiscount);
			} else {
				ticketDiscount.setCouponQuantity(ticketDiscount.getCouponQuantity() + 1);
			}
			// an amount discount may not exceed the remaining ticket subtotal
			if (discount.getType() == 0) {
				// Caps the value at what is left of the subtotal: with subtotal 50, a discount
				// amount of 45 and a value of 10, the remaining amount is 5, so 5 is stored.
				double amount = Math.abs(clonedTicket.getSubtotalAmount() - clonedTicket.getDiscountAmount());
				discAmount = discAmount > amount ? clonedTicket.getSubtotalAmount() - clonedTicket.getDiscountAmount() : discAmount;
			}
			ticketDiscount.setValue(discAmount);
		}

		updateView();
		updateTicketDiscount(clonedTicket);
	}

	/**
	 * Reports true as soon as the item carries at least one discount.
	 */
	private boolean isTicketItemDiscountAdded(TicketItem ticketItem)
	{
		List<TicketItemDiscount> ticketItemDiscountList=ticketItem.getDiscounts();
		return ticketItemDiscountList.size()>0;
	}

	@Override
	public void discountSelected(final Discount discount) {

		// When the user lacks ADD_DISCOUNT, the routing runs inside a SiiopaAction's execute,
		// which is started at once through onClick(null). Otherwise the routing runs directly.
		// Qualification type 0 goes to the selected items, and any other value goes to the whole
		// ticket.
		if (!OroApplication.getCurrentUser().hasPermission(UserPermission.ADD_DISCOUNT)) {

			new SiiopaAction(this, UserPermission.ADD_DISCOUNT) {
				@Override
				public void execute() {
					if (discount.getQualificationType() == 0)
						applyDiscountToTicketItem(discount);
					else
						applyDiscountToTicket(discount);
				}

				@Override
				public void actionCanceled() {
					super.actionCanceled();
				}
			}.onClick(null);
		} else if (discount.getQualificationType() == 0)
			applyDiscountToTicketItem(discount);
		else
			applyDiscountToTicket(discount);
	}

	@Override
	public void itemSelected(ITicketItem item) {
		ticketItem = (TicketItem) item;

	}

	private void applyDiscountToTicketItem(Discount discount) {

		Ticket ticket = OrderController.getInstance().getClonedTicket();
		List<TicketItem> selectedTicketItems = itemAdapter.getSelectedTicketItems();
		Store store = DataProvider.get().getStore();

		// A ticket discount already on the clone blocks every item discount.
		if (ticket.getDiscounts().size()>0) {
			PosMessageDialog.showError(this, getString(R.string.ticket_discount_already_added_msg));
			return;
		}

		// Only a null selection is rejected here. In the non-reprice path an empty list passes
		// both loops and simply refreshes the view.
		if (selectedTicketItems == null ) {
			PosMessageDialog.showSiiopaOkDialog(this, getString(R.string.Please_Select_Item));
		return;
		}

		// A reprice needs exactly one selected item, so zero or several are rejected before
		// anything changes.
		boolean isReprice =discount.getType()  == 2;
		if(isReprice) {
			if(selectedTicketItems.size() ==0) {
				PosMessageDialog.showSiiopaOkDialog(this, getString(R.string.Please_Select_Item));
				return;
			}
			if(selectedTicketItems.size()>1) {
				PosMessageDialog.showSiiopaOkDialog(this, getString(R.string.ticketItem_reprice_multi_select_msg));
				return;
			}
			TicketItem ticketItem=selectedTicketItems.get(0);
			TicketItemDiscount ticketItemDiscount = null;
			List<TicketItemDiscount> discountList = ticketItem.getDiscounts();
			if(discountList != null)
			{
				for (TicketItemDiscount disc : discountList) {
					if (disc.getDiscountId().equals(discount.getId())) {
						ticketItemDiscount = disc;
						break;
					}
				}
			}
			// The reprice sequence is to compute the discount on the current subtotal, zero the
			// unit price, recalculate the price, attach the discount if absent, zero its value and
			// amount, and then recalculate the discount on the new subtotal.
			ticketItem.calculateDiscount(NumberUtil.convertToBigDecimal(ticketItem.getSubtotalAmount())).doubleValue();
			ticketItem.setUnitPrice(0.0);
			ticketItem.calculatePrice();
			if (ticketItemDiscount == null) {
				ticketItemDiscount=MenuItem.convertToTicketItemDiscount(discount, ticketItem);
				ticketItem.addTodiscounts(ticketItemDiscount);
			}

			ticketItemDiscount.setValue(0d);
			ticketItemDiscount.setAmount(0d);
			ticketItem.calculateDiscount(NumberUtil.convertToBigDecimal(ticketItem.getSubtotalAmount()));
			updateView();
			return;

		}
		// This validation pass runs before any item is changed, so one failing item aborts the
		// whole apply. Seat items are skipped. A voided item, a quantity below the minimum buy
		// (for example, quantity 1 against a minimum of 2), or an existing discount when the store
		// disallows multiple discounts stops the apply.
		for (ITicketItem iTicketItem : selectedTicketItems) {
			if (iTicketItem instanceof TicketItem) {

				TicketItem ticketItem = (TicketItem) iTicketItem;
				if (ticketItem != null) {

					if (ticketItem.isTreatAsSeat()) continue;

					if (ticketItem.isVoided()) {
						PosMessageDialog.showError(this, getString(R.string.ticketItem_void_msg));
						return;
					}

					if (ticketItem.getQuantity() < discount.getMinimumBuy()) {
						PosMessageDialog.showError(this, getString(R.string.ticketItem_qty_msg) + " " + discount.getMinimumBuy().intValue());
						return;
					}

					// check multiple discount is allowed?
					boolean allowMulDiscount = store.isAllowMulDiscount();
					if (ticketItem.hasDiscount() && !allowMulDiscount) {
						PosMessageDialog.showMessage(DiscountSelectionActivity.this, getString(R.string.multi_discount_msg));
						return;
					}
				}

			}
		}

		int errCount = 0;
		boolean ceiling = false;
		for (TicketItem ticketItem : selectedTicketItems) {
			List<TicketItemDiscount> discountList = ticketItem.getDiscounts();
			// The new list is local only, so the duplicate scan below runs over nothing and the
			// item gets a fresh discount.
			if (discountList == null) {
				discountList = new ArrayList<TicketItemDiscount>();
			}

			// Discounts with a non-empty menu item list are counted as not applicable and leave
			// the item untouched.
			if(null != discount.getMenuItems() && !discount.getMenuItems().isEmpty()) {
				errCount++;
				continue;
			}
				boolean foundDiscount = false;

				// maximumOff 0 means no limit. Otherwise an existing entry of the same discount
				// counts: with maximumOff 2 and quantity 2, 2 + 1 > 2 stops it.
				for (TicketItemDiscount disc : discountList) {
					if (discount.getMaximumOff() != 0 && disc.getDiscountId().equals(discount.getId())
							&& (disc.getCouponQuantity() + 1 > discount.getMaximumOff())) {
						foundDiscount = true;
						ceiling = true;
						errCount++;
						break;
					}
					// Below the ceiling, a repeat of the same discount only raises its coupon
					// quantity rather than adding a second entry.
					if (disc.getDiscountId().equals(discount.getId())) {
						disc.setCouponQuantity(disc.getCouponQuantity() + 1);
						foundDiscount = true;
						break;
					}

				}
			if (!foundDiscount) {
				// Type 0 goes through doSetModifiableAmount, which copies the discount's value
				// into the new entry. Other types add the converted entry as it is.
				boolean willModifyAmount = discount.getType() == 0;
				if (willModifyAmount) {
						doSetModifiableAmount(discount, ticketItem);

				} else {
					ticketItem.addTodiscounts(MenuItem.convertToTicketItemDiscount(discount, ticketItem));
				}
			}
			ticketItem.calculateDiscount(NumberUtil.convertToBigDecimal(ticketItem.getSubtotalAmount()));
		}

		// The message depends on whether any ceiling was hit, and its wording depends on the
		// count. For example, two items rejected for a menu item list give errCount 2 and the
		// "some items" message.
		if (errCount != 0) {
			if(ceiling) { PosMessageDialog.showError(this, (errCount > 1 ? "Maximum coupon limit is over for some items." :
			"Maximum coupon limit is over."));}
			else {
				PosMessageDialog.showError(this, (errCount > 1 ? "Discount is not applicable for some items." :
						"Discount is not applicable."));
			}
		}

		updateView();
	}

	/**
	 * Adds a converted discount to the item and sets both its value and amount to the discount's
	 * value.
	 */
	private void doSetModifiableAmount(final Discount discount, final TicketItem ticketItem) {
		TicketItemDiscount ticketItemDiscount = MenuItem.convertToTicketItemDiscount(discount, ticketItem);
		ticketItem.addTodiscounts(ticketItemDiscount);
		Double amt=discount.getValue();
		ticketItemDiscount.setValue(amt);
		ticketItemDiscount.setAmount(amt);
	}

	/**
	 * With no ticket discounts it returns without changing the panel, leaving the layout's own
	 * visibility in place.
	 */
	private void updateTicketDiscount(Ticket ticket) {
		if (ticket.getDiscounts() == null || ticket.getDiscounts().size() == 0) {
			return;
		}
		ticketDiscountPanel.setVisibility(View.VISIBLE);
		TextView ticketDiscountView = (TextView) findViewById(R.id.ticketDiscount);
		StringBuffer text = new StringBuffer();
		// All discount names and totals are joined into one text, and the remove button's tag ends
		// up holding the last discount in the list.
		for (TicketDiscount ticketDiscount : ticket.getDiscounts()) {
			text.append(ticketDiscount.getNameDisplay());
			text.append(" "+CurrencyUtil.getCurrencySymbol()+" " + NumberUtil.formatNumber(ticketDiscount.getTotalDiscountAmount()));
			removeTicketDiscount.setTag(ticketDiscount);
			removeTicketDiscount.setColorFilter(Color.rgb(239, 60, 38));
		}
		ticketDiscountView.setText(text);
		removeTicketDiscount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Removes the tagged discount once an entry with the same discount id is found,
                // then reprices, refreshes the list and hides the panel.
                TicketDiscount ticketDiscount = (TicketDiscount) v.getTag();
				for(TicketDiscount td: ticket.getDiscounts()){
					if(td.getDiscountId().equals(ticketDiscount.getDiscountId())){
						ticket.getDiscounts().remove(ticketDiscount);
						updateView();
						ticketDiscountPanel.setVisibility(View.GONE);
						break;
					}
				}
			}
		});
	}

	@Override
	public void dataAdded(View view) {

	}

	@Override
	public void dataChanged() {
		
	}
	
	@Override
	public void dataRemoved(Object model) {

	}
}
