/*
 * Drives the bottom button bar of the order screen and keeps it in step with a three-page
 * ViewPager and the current ticket from OrderController. The constructor finds every button in the
 * activity's layout, binds its click handler, then sets the customer label and collapses the extra
 * panel. The host calls updateActionButton, refreshView and updateBadge on page changes to show
 * the buttons that fit the page and guest mode. Save, send, split, print and cancel actions each
 * run TicketDAO.checkVersion first and send the other-terminal error to a reload dialog. Results
 * of launched activities come back to the host activity, and OrderNavigationActionListener carries
 * reset, reload and clear requests back to it.
 */
package com.pelbeno.siiopa.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.StoreSubscriptionException;
import com.pelbeno.siiopa.action.SiiopaAction;
import com.pelbeno.siiopa.activity.CustomerViewActivity;
import com.pelbeno.siiopa.activity.GratuityInputActivity;
import com.pelbeno.siiopa.activity.OrderInfoActivity;
import com.pelbeno.siiopa.activity.PasswordEntryDialog;
import com.pelbeno.siiopa.adapter.MenuAdapter;
import com.pelbeno.siiopa.adapter.NavItem;
import com.pelbeno.siiopa.dialog.NumberSelectionDialog;
import com.pelbeno.siiopa.dialog.SiiopaConfirmDialog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.UserPermission;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.print.PrintService;
import com.pelbeno.siiopa.print.PrintServiceManager;
import com.pelbeno.siiopa.split.SplitTypeSelectionDialog;
import com.pelbeno.siiopa.ui.badge.Badge;
import com.pelbeno.siiopa.ui.badge.QBadgeView;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderViewBottomNavigation {

	private Button btnOrder;
	private Button btnViewOrder;
	private Button btnOrderTotal;
	private Button btnDiscount;
	private ImageButton btnExtra;
	private Button btnSettleOrder;
	private Button btnCancelOrder;
    private Button btnDone;
	private Button btnHold2;
	private Button btnCustomer;
	private Button btnHold;
	private Button btnClearGuestMode;
	private Button btnTips;
	private Button btnSendToKitchen;
	private Button btnSplit;
	private Button btnOrderDetails;
	private Button btnPrintView;
	private Button navSwitch;
	private Button btnAddItem;
	private Badge lblItemCount;
	private FragmentActivity activity;
	private ViewPager viewPager;
	/**
	 * Request codes given to startActivityForResult, so the host activity can tell a
	 * customer-picker result (101) from a gratuity-entry result (102).
	 */
	public static final int SELECT_CUSTOMER = 101;
	public static final int SELECT_GRATUITY = 102;
	private OrderNavigationActionListener listener;
	private LinearLayout badgeLayout;
	/**
	 * Kept between calls so popupDisplay can close an already showing popup instead of opening a
	 * second one.
	 */
	private PopupWindow popupWindow;
	private View moreButtonsPanel;
	private View customerPanel;

	/**
	 * The activity's content view must already be set, because initNavigationButtons dereferences
	 * each findViewById result right away and a missing view ends in a NullPointerException.
	 */
	public OrderViewBottomNavigation(FragmentActivity activity, ViewPager viewPager, OrderNavigationActionListener listener) {
		this.activity = activity;
		this.viewPager = viewPager;
		this.listener = listener;
		initNavigationButtons();
	}

	/**
	 * Both the total button and btnSettleOrder lead to goForSettleView, wrapped in a SiiopaAction
	 * built with SETTLE_TICKET, and split is wrapped with SPLIT_TICKET. The other buttons call
	 * their handlers directly.
	 */
	public void initNavigationButtons() {
		btnOrderTotal = activity.findViewById(R.id.btnSettle);
		btnOrderTotal.setOnClickListener(new SiiopaAction(activity, UserPermission.SETTLE_TICKET) {

			@Override
			public void execute() {
				goForSettleView();
			}
		});

		btnOrder = activity.findViewById(R.id.btnOrder);
		btnOrder.setOnClickListener(view -> goForOrderView());

		btnViewOrder = activity.findViewById(R.id.btnViewOrder);
		btnViewOrder.setOnClickListener(view -> goForOrderView());

		moreButtonsPanel = activity.findViewById(R.id.moreButtonsPanel);
		customerPanel = activity.findViewById(R.id.customerPanel);

		btnSplit = activity.findViewById(R.id.btnSplit);
		btnSplit.setOnClickListener(new SiiopaAction(activity, UserPermission.SPLIT_TICKET) {

			@Override
			public void execute() {
				doSplit();
			}
		});

		btnSettleOrder = activity.findViewById(R.id.btnSettleOrder);
		btnSettleOrder.setOnClickListener(new SiiopaAction(activity, UserPermission.SETTLE_TICKET) {

			@Override
			public void execute() {
				goForSettleView();
			}
		});

		badgeLayout = activity.findViewById(R.id.badgeLayout);
		// The count badge sits on btnOrder and shows the exact number rather than an abbreviation.
		// It starts at 0 until updateBadge runs.
		lblItemCount = new QBadgeView(activity).setExactMode(true)
				.setBadgeNumber(0).setBadgeGravity(Gravity.END | Gravity.TOP)
				.bindTarget(btnOrder);

		btnExtra = activity.findViewById(R.id.extra_menu);
		btnExtra.setOnClickListener(view -> popupMorePanel());

		btnPrintView = activity.findViewById(R.id.btnOrderDetails);
		btnPrintView.setOnClickListener(view -> showPrintView());

		btnTips = activity.findViewById(R.id.btnTips);
		btnTips.setOnClickListener(view -> doAddGratuity());

		btnCancelOrder = activity.findViewById(R.id.btnCancelOrder);
		btnCancelOrder.setOnClickListener(view -> openOrderCancelConfirmationDialog());

		btnAddItem = activity.findViewById(R.id.btnAddItemToOrder);
		btnAddItem.setOnClickListener(view -> viewPager.setCurrentItem(0));

		btnDiscount = activity.findViewById(R.id.btnOrderDiscount);
		btnDiscount.setOnClickListener(view -> doAddDiscount());
		btnDiscount.setVisibility(View.GONE);

        btnDone = activity.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(view -> doHoldOrder(true));

		navSwitch = activity.findViewById(R.id.switchNav);
		navSwitch.setOnClickListener(view -> guestModeSelected());

		btnHold = activity.findViewById(R.id.btnHoldOrder);
		btnHold.setOnClickListener(view -> doHoldOrder());
		btnHold.setVisibility(View.GONE);

		btnHold2 = activity.findViewById(R.id.btnHoldOrder2);
		btnHold2.setOnClickListener(view -> doHoldOrder());

		btnOrderDetails = activity.findViewById(R.id.btnOrderDetails);
		btnOrderDetails.setOnClickListener(view -> showPrintView());

		btnCustomer = activity.findViewById(R.id.btnCustomer);
		btnCustomer.setOnClickListener(view -> doSelectCustomer());

		btnSendToKitchen = activity.findViewById(R.id.btnSentToKitchen);
		btnSendToKitchen.setOnClickListener(view -> sentToKitchen());

		Button btnPrintTicket = activity.findViewById(R.id.btnPrintTicket);
		btnPrintTicket.setOnClickListener(view -> doPrintTicket());
		btnPrintTicket.setVisibility(View.GONE);

		btnClearGuestMode = activity.findViewById(R.id.btnClearGuestMode);
		btnClearGuestMode.setOnClickListener(view -> guestModeChanged(false));

		// Sets the customer label from the ticket already loaded. The ending collapse also sets
		// the expand/collapse icon to match the hidden panel.
		customerSelected(OrderController.getTicket().getCustomer());
		collpseMorePanel();
	}

	private void guestModeSelected() {
		SiiopaConfirmDialog.showConfirmDialog(activity, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acts only when the pressed dialog button's text is exactly "Yes". Any other
				// button leaves guest mode off.
				if (((Button) view).getText().toString().equals("Yes")) {
					guestModeChanged(true);
				}
			}
		}, getString(R.string.Confirm),"Are you sure you want to enable guest mode?");
	}

	private void popupMorePanel() {
		// In guest mode the extra panel cannot be opened at all, which matches updateActionButton
		// forcing it to GONE.
		if (OroApplication.isGuestMode()) {
			return;
		}
		boolean morePanelVisible = moreButtonsPanel.getVisibility() == View.VISIBLE;
		moreButtonsPanel.setVisibility(morePanelVisible ? View.GONE : View.VISIBLE);
		updateMoreIcon();
	}

	private void updateMoreIcon() {
		boolean morePanelVisible = moreButtonsPanel.getVisibility() == View.VISIBLE;
		btnExtra.setImageResource(morePanelVisible ?
				R.drawable.baseline_unfold_less_white_48 : R.drawable.baseline_unfold_more_white_48
		);
	}

	public void collpseMorePanel() {
		moreButtonsPanel.setVisibility(View.GONE);
		updateMoreIcon();
	}

	private void showPrintView() {
		Intent viewIntent = new Intent(activity, OrderInfoActivity.class);
		// The flag tells OrderInfoActivity to show the ticket held by OrderController, since no
		// ticket id is passed.
		viewIntent.putExtra("useCurrentTicket", true);
		activity.startActivity(viewIntent);
	}

	protected boolean doHoldOrder() {
		return doHoldOrder(false);
	}

	/**
	 * When the home view is OrderView, the save runs inside a SiiopaAction built with
	 * CREATE_TICKET and fired at once through onClick(null). In that case this method returns true
	 * no matter how the save ends. Otherwise it returns the result of saveOrUpdateOrder.
	 */
	protected boolean doHoldOrder(boolean sentToKitchen) {
		if(OroApplication.getInstance().getHomeView() == OrderView.class) {
			new SiiopaAction(getActivity(), UserPermission.CREATE_TICKET) {
				@Override
				public void execute() {
 					saveOrUpdateOrder(sentToKitchen);
				}
			}.onClick(null);
			return true;
		}
		return saveOrUpdateOrder(sentToKitchen);
	}

	protected boolean saveOrUpdateOrder(boolean sentToKitchen) {
		try {
			Ticket ticket = OrderController.getTicket();
			// A ticket with no id and no items is refused here and a toast is shown. A saved
			// ticket with zero items still goes on.
			if(isEmptyTicket(ticket)) return false;
			// Throws the other-terminal PosException when the ticket cannot be changed on this
			// terminal. Nothing is saved in that case.
			TicketDAO.getInstance().checkVersion(ticket);
			boolean shouldLoadNextPageAfterSaveOrder = true;
			// With KDS on, a send-to-kitchen save passes false so that no next page is loaded
			// after the save. A plain hold passes true.
			if(sentToKitchen) {
 				if(OroApplication.getOutlet().isKdsEnable()) {
					shouldLoadNextPageAfterSaveOrder = false;
				}
			}
			// Clears the closed flag before the save so a held or sent ticket is stored as open.
			ticket.setClosed(false);
			if(TicketDAO.getInstance().saveOrUpdateTicket(ticket, shouldLoadNextPageAfterSaveOrder)) {
 				// The kitchen send uses the saved ticket before the listener goes home and clears
 				// the order.
 				if(sentToKitchen)
 					PrintServiceManager.sentTicketToKitchen(getActivity(), ticket, null);
  				listener.goToHomeView();
				listener.clearOrder();
				collpseMorePanel();
			}
		} catch (PosException e) {
			// Matched by exact message text, so only this one PosException opens the reload
			// dialog. Every other PosException is shown as a toast.
			if(e.getMessage().equals("This ticket was created in other terminal and cannot be modified in this terminal.")) {
				reloadTicket();
			}
			else {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} catch (StoreSubscriptionException e) {
			PosMessageDialog.showError(getActivity(), e.getMessage());
		} catch (Exception e) {
			Toast.makeText(getActivity(), getString(R.string.Failed_To_Save), Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	public void goForOrderView(){
		// Paging is blocked while the ticket has no items. Page 1 is the order view and page 2 the
		// settle view, and btnAddItem returns to page 0.
		if(OrderController.getTicket().getTicketItems().isEmpty()){
			PosMessageDialog.showMessage(activity.getApplicationContext(), activity.getString(R.string.No_Item_Selected_));
			return;
		}
		viewPager.setCurrentItem(1);
	}


	public void goForSettleView(){
		if(OrderController.getTicket().getTicketItems().isEmpty()){
			PosMessageDialog.showMessage(activity.getApplicationContext(), activity.getString(R.string.No_Item_Selected_));
			return;
		}
		viewPager.setCurrentItem(2);
	}

	/**
	 * Cancelling asks for no confirmation: once the version check passes, the listener clears the
	 * order at once.
	 */
	public void openOrderCancelConfirmationDialog(){
		try {
			Ticket ticket = OrderController.getTicket();
			TicketDAO.getInstance().checkVersion(ticket);
			listener.clearOrder();
		}  catch (PosException e) {
			if(e.getMessage().equals("This ticket was created in other terminal and cannot be modified in this terminal.")) {
				reloadTicket();
			}
			else {
				Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e) {
			Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.Error), Toast.LENGTH_SHORT).show();
		}
	}

	private void reloadTicket() {
		PosMessageDialog.showSiiopaReloadDialog(activity, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Compares the pressed button's text with the Reload string. On page 0 the
				// listener reloads the data. On any other page the pager moves to page 0 and then
				// back to the page it came from.
				if(((Button)view).getText().equals(activity.getString(R.string.Reload))) {
					int currentItem = viewPager.getCurrentItem();
					if(currentItem == 0) {
						listener.reloadData();
					} else {
						viewPager.setCurrentItem(0);
						viewPager.setCurrentItem(currentItem);
					}
				}
			}
		});
	}

	/**
	 * Sets every bar button for the given page (0, 1 or 2) and for guest mode. For example, on
	 * page 2 outside guest mode, hold, split, tips, customer, order details and view-order show,
	 * while settle-order, hold2 and the total button hide.
	 */
	public void updateActionButton(int position) {
		boolean isGuestMode = OroApplication.isGuestMode();

		// Send-to-kitchen and Done need all three: guest mode off, KDS on for the outlet, and a
		// selected order type that prints to the kitchen. A null order type hides both.
		boolean showSendToKitchen = !isGuestMode && OroApplication.getInstance().getOutlet().isKdsEnable() && OrderController.getInstance().getSelectedOrderType() != null
                && OrderController.getInstance().getSelectedOrderType().isShouldPrintToKitchen();

		activity.findViewById(R.id.btnScanQrCode).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		btnDone.setVisibility(showSendToKitchen && position != 2 ?  View.VISIBLE : View.GONE);
		btnSendToKitchen.setVisibility(showSendToKitchen && position != 2 ? View.VISIBLE : View.GONE);
		btnAddItem.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		btnHold2.setVisibility(!isGuestMode && position == 0 ? View.VISIBLE : View.GONE);
		if(isGuestMode) {
			moreButtonsPanel.setVisibility(View.GONE);
		}
		btnHold.setVisibility(!isGuestMode && position == 2 ? View.VISIBLE : View.GONE);
		btnSplit.setVisibility(!isGuestMode && position == 2 ? View.VISIBLE : View.GONE);
		btnTips.setVisibility(!isGuestMode && position == 2 ? View.VISIBLE : View.GONE);
		customerPanel.setVisibility(!isGuestMode && position != 0 ? View.VISIBLE : View.GONE);
		btnClearGuestMode.setVisibility(isGuestMode ? View.VISIBLE : View.GONE);
		navSwitch.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		btnOrderDetails.setVisibility(!isGuestMode && position != 0 ? View.VISIBLE : View.GONE);
		btnDiscount.setVisibility(!isGuestMode && position != 0 && position != 2 ? View.VISIBLE : View.GONE);
		btnOrderTotal.setVisibility( !isGuestMode && position == 0 ? View.VISIBLE : View.GONE);
		// The badge row follows the application's current tab position, not the page argument.
		// refreshView sets it from the page argument instead.
		badgeLayout.setVisibility(OroApplication.getInstance().getCurrentTabPosition() == 0 ? View.VISIBLE : View.GONE);
		btnViewOrder.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
		btnSettleOrder.setVisibility(!isGuestMode && position == 1 ? View.VISIBLE : View.GONE);
		btnCancelOrder.setVisibility(isGuestMode ? View.GONE : View.VISIBLE);
	}

	public void customerSelected(Customer customer) {
		// Falls back to the Guest string when the ticket has no customer.
		String customerName = getString(R.string.Guest);
		if (customer != null) {
			customerName = customer.getName();
		}
		btnCustomer.setText(customerName);
	}

	/**
	 * Hides the badge on page 1 and sums the non-negative quantities of the items. For example,
	 * quantities 2, 3 and -1 give 5, because the returned -1 is skipped. The number shown stays
	 * the same while on page 1.
	 */
	public void updateBadge(int position) {
		lblItemCount.hide(position == 1 ? true : false);
		int itemCount = 0;
		for (TicketItem ticketItem : OrderController.getTicket().getTicketItems()) {
			if(ticketItem.getQuantity() < 0) continue;
			itemCount += ticketItem.getQuantity();
		}
		if(position != 1){
			lblItemCount.setBadgeNumber(itemCount);
		}
		// Counts above 999999 get a smaller text size of 9 so the longer number fits the badge.
		if(itemCount > 999999) {
			lblItemCount.setBadgeTextSize(9, true);
		}
	}

	public void refreshView(int position) {
		updateTotalAmount();
		updateBadge(position);
		btnAddItem.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		badgeLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Builds a centered, bold, two-line label: the Settle string, then the currency symbol joined
	 * to the formatted total, tips included.
	 */
	public void updateTotalAmount(){
        double total = OrderController.getTicket().getTotalAmountWithTips();
		btnOrderTotal.setText(Html.fromHtml("<center><b>" +
                activity.getString(R.string.Settle)+ "<br>" +
                CurrencyUtil.getCurrencySymbol() +
                NumberUtil.formatNumber(total)+ "</b></center>"));
	}

	/**
	 * Acts as a toggle: a second call while the popup is showing only closes it.
	 */
	public void popupDisplay() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}

		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_menu_layout, null);

		GridView gridView = (GridView) popupView.findViewById(R.id.gridView1);
		MenuAdapter adapter = new MenuAdapter(activity);
		String customerName = activity.getString(R.string.Guest);
		Customer customer = OrderController.getTicket().getCustomer();
		if (customer != null) {
			customerName = customer.getName();
		}

		List<NavItem> navItems = new ArrayList<NavItem>();
		// Outside guest mode the list depends on the page. Hold shows on page 0. Tips and Split
		// show on page 2. Done and Send show on pages 0 and 1 under the same KDS and order-type
		// rule as updateActionButton. Print View shows off page 0, and the customer row always
		// shows.
		if(!OroApplication.isGuestMode()) {
			if (viewPager.getCurrentItem() == 0)
				navItems.add(new NavItem(getString(R.string.Hold), getString(R.string.Hold), ""));
			if (viewPager.getCurrentItem() == 2) {
				navItems.add(new NavItem(getString(R.string.Tips), getString(R.string.Tips), ""));
				navItems.add(new NavItem(getString(R.string.Split), getString(R.string.Split), ""));
			} else {
                if (OroApplication.getOutlet().isKdsEnable()
                        && OrderController.getInstance().getSelectedOrderType() != null
                        && OrderController.getInstance().getSelectedOrderType().isShouldPrintToKitchen()) {
				    navItems.add(new NavItem(getString(R.string.Done), getString(R.string.Done), ""));
				    navItems.add(new NavItem(getString(R.string.Send), getString(R.string.Send), ""));
			    }
            }
			if (viewPager.getCurrentItem() != 0)
				navItems.add(new NavItem(getString(R.string.Print_View), getString(R.string.Print_View), ""));
			if (!OroApplication.isGuestMode())
				navItems.add(new NavItem("9", activity.getString(R.string.Customer), customerName));
		}
		// guest mode switch row; toggled through the switch listener, not the item listener
		String guestModeStatus = OroApplication.isGuestMode() ? activity.getString(R.string.Guest_Mode_Is_On) : activity.getString(R.string.Guest_Mode_Is_Off);
		// The guest-mode row with id "7" is always added, even in guest mode, where it is the only
		// row.
		navItems.add(new NavItem("7", activity.getString(R.string.Enable_Guest_Mode), guestModeStatus));
		adapter.setNavItems(navItems);
		gridView.setNumColumns(1);
		adapter.setListener(new View.OnClickListener() {
			public void onClick(View v) {
				NavItem navItem = (NavItem) v.getTag();
				if (navItem == null) return;
				String id = navItem.getId();
				// Returns before dismissing, so a tap on the guest-mode row outside its switch
				// leaves the popup open.
				if(id.equals("7")) return;
				popupWindow.dismiss();
				if (id.equals("9")) {
					doSelectCustomer();
				}
				else if (id.equals(getString(R.string.Split))) {
					doSplit();
				}
				else if (id.equals(getString(R.string.Tips))) {
					doAddGratuity();
				}
				else if (id.equals(getString(R.string.Send))) {
					sentToKitchen();
				}
				else if (id.equals(getString(R.string.Hold))) {
					doHoldOrder(false);
				}
				else if (id.equals(getString(R.string.Done))) {
					doHoldOrder(true);
				}
				else if (id.equals(getString(R.string.Print_View))) {
					showPrintView();
				}
			}
		});
		adapter.setSwitchListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(popupWindow != null) popupWindow.dismiss();
				Object id = v.getTag();
				if (id == null) return;
				// Boolean.valueOf gives true only for the text "true", in any letter case. Any
				// other tag text turns guest mode off, which asks for a password.
				Boolean getGuestMode = Boolean.valueOf(id.toString());
				guestModeChanged(getGuestMode);
			}
		});
		gridView.setAdapter(adapter);
		// The 300 width passed here is replaced below by a width in pixels worked out from dp.
		popupWindow = new PopupWindow(
				popupView, 300,
							ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

 		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int dps = 340;
		float density = metrics.density;
		// 340 dp becomes pixels via the screen density. For example, density 2.0 gives 680 px.
		// Height is 66 dp per row, so 4 rows at density 2.0 come to 4 × 66 × 2 = 528 px.
		int pixels = (int) (dps * density);
		popupWindow.setWidth(pixels);
		popupWindow.setHeight((int) (navItems.size() * 66 * density));

		adapter.notifyDataSetChanged();
		popupWindow.showAsDropDown(btnExtra, 0, 0);
	}

	/**
	 * Leaving guest mode only opens PasswordEntryDialog with request code 1, and the flag is not
	 * changed here. Entering guest mode sets the flag at once, then moves off the settle page or
	 * asks the listener to reset the view.
	 */
	private void guestModeChanged(Boolean isGuestMode) {
		if(!isGuestMode) {
			Intent intent = new Intent(activity, PasswordEntryDialog.class);
			activity.startActivityForResult(intent, 1);
		} else {
			OroApplication.setGuestMode(isGuestMode);
			if(viewPager.getCurrentItem() == 2) {
				viewPager.setCurrentItem(0);
			} else {
				listener.resetView();
			}
		}
	}

	private void doSelectCustomer() {
		collpseMorePanel();
		Intent customerIntent = new Intent(activity,
				CustomerViewActivity.class);
		Ticket ticket = OrderController.getTicket();
		// Passes the current customer id so the picker can open on it. A ticket without a customer
		// id opens the picker with no extra.
		if(StringUtils.isNotEmpty(ticket.getCustomerId()))
			customerIntent.putExtra("Customer_id",
					ticket.getCustomerId());
		activity.startActivityForResult(customerIntent, SELECT_CUSTOMER);
	}

	private void doSplit() {
		try {
			collpseMorePanel();
			Ticket ticket = OrderController.getTicket();
			TicketDAO.getInstance().checkVersion(ticket);
			// canSplit throws instead of returning false, so any failed split rule lands in the
			// PosException handler below and is shown as an error.
			if(!canSplit(ticket)) return;

			// Reading item 0 is sound because canSplit has already rejected an empty item list. A
			// discount on the whole ticket or on its first item blocks the split, while discounts
			// on other items only bring up a yes/no warning.
			if(!ticket.getDiscounts().isEmpty() ||
					!ticket.getTicketItems().get(0).getDiscounts().isEmpty()) {
				PosMessageDialog.showError(activity, activity.getString(R.string.discount_split_msg));
			} else if(hasTicketItemDiscount(ticket)) {
					PosMessageDialog.showSiiopaYesNoDialog(activity, "Discount may not be applied. Do you want to continue spliting?", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(((Button)v).getText().equals(getString(R.string.Yes)))
								openSplitTypeSelectionDialog();
						}
					});
			} else
				openSplitTypeSelectionDialog();
		}  catch (PosException e) {
			if(e.getMessage().equals("This ticket was created in other terminal and cannot be modified in this terminal.")) {
				reloadTicket();
			}
			else
				PosMessageDialog.showError(activity, e.getMessage());
		} catch (Exception e) {
			PosMessageDialog.showError(activity, activity.getString(R.string.Error) + " " +e.getMessage(), e);
		}
	}

	/**
	 * Checks run in this order: empty ticket, loyalty discount, any payment, zero due amount,
	 * gratuity. The first failing rule throws a PosException with its message, so the method
	 * returns only true.
	 */
	public boolean canSplit(Ticket ticket) {
		if(ticket.getTicketItems() == null || ticket.getTicketItems().size() == 0) {
			throw new PosException(activity.getString(R.string.Ticket_Is_Empty));
		}
		if(ticket.hasLoyaltyDiscount()){
			throw new PosException(activity.getString(R.string.Split_Error_For_Loyalty));
		}
		if(ticket.getPaidAmount() > 0 || ticket.isPaid()) {
			throw new PosException(activity.getString(R.string.Paid_Ticket_Split_Msg));
		}
		if(ticket.getDueAmount().doubleValue() == 0) {
			throw new PosException(activity.getString(R.string.Split_Error_For_Zero_Amount));
		}
		if(ticket.hasGratuity()) {
			throw new PosException(activity.getString(R.string.Split_Error_For_Gratuity));
		}
		return true;
	}

	private void openSplitTypeSelectionDialog() {
		new SplitTypeSelectionDialog(activity, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Button btnSelectedSplitType = (Button) view;
				// Button texts are matched without regard to letter case. Split Equally passes 0
				// and Split Manually passes 2, and any other button does nothing.
				if (btnSelectedSplitType.getText().toString().equalsIgnoreCase(activity.getString(R.string.Split_Equally)))
					splitSelected(0);
				else if (btnSelectedSplitType.getText().toString().equalsIgnoreCase(activity.getString(R.string.Split_Manually)))
					splitSelected(2);
			}
		}).show();
	}

	private boolean hasTicketItemDiscount(Ticket ticket) {
		for(TicketItem ti: ticket.getTicketItems()) {
			if(ti.getDiscounts() != null && ti.getDiscounts().size() > 0)
				return true;
		}
		return false;
	}

	public void doAddGratuity() {
		// A ticket with a returned item cannot take gratuity. In that case the method shows an
		// error before collapsing the panel.
		if(OrderController.getTicket().hasReturnedItem()) {
			PosMessageDialog.showError(activity, activity.getString(R.string.Gratuity_Err_For_Returned_Item));
			return;
		}
		collpseMorePanel();
		Intent intent = new Intent(activity
				.getApplicationContext(), GratuityInputActivity.class);
		intent.putExtra("title", getString(R.string.Enter_Gratuity_Amount));
		activity.startActivityForResult(intent, SELECT_GRATUITY);
	}

	private void sentToKitchen() {
		try {
			if(!isEmptyTicket(OrderController.getTicket())) {
				collpseMorePanel();
 				Ticket ticket = OrderController.getTicket();
				TicketDAO.getInstance().checkVersion(ticket);

				// The ticket is saved, with next-page loading off and stock marked for update,
				// only when it has kitchen-printable items. The send button is passed to the print
				// manager along with the ticket.
				if(PrintServiceManager.hasKitchenPrintableItems(getActivity(), ticket, ticket.getTicketItems(), true)) {
					ticket.setShouldUpdateStock(true);
					TicketDAO.getInstance().saveOrUpdateTicket(ticket, false);
					PrintServiceManager.sentTicketToKitchen(getActivity(), ticket, btnSendToKitchen);
				}
			}
		} catch (PosException e) {
			if(e.getMessage().equals("This ticket was created in other terminal and cannot be modified in this terminal.")) {
				reloadTicket();
			}
			else {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), getString(R.string.Failed), Toast.LENGTH_SHORT).show();
 		} finally {
			// Runs on success and on failure alike, so the stock-update flag set for this save
			// never stays on the ticket afterwards.
			OrderController.getTicket().setShouldUpdateStock(false);
		}
	}

	private void doAddDiscount() {
		collpseMorePanel();
		OrderController.getInstance().doAddDiscount(getActivity());
	}

	private void doPrintTicket() {
		try {
			if(isEmptyTicket(OrderController.getTicket())) return;
			TicketDAO.getInstance().checkVersion(OrderController.getTicket());
			PrintService.doPrintCurrentTicket(getActivity());
		} catch (PosException e) {
			if(e.getMessage().equals("This ticket was created in other terminal and cannot be modified in this terminal.")) {
				reloadTicket();
			}
			else {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Print failures other than PosException are only logged, and the user sees no
			// message.
			PosLog.error(getClass(), e);
		}
	}

	private String getString(int resId) {
		return activity.getString(resId);
	}

	private boolean isEmptyTicket(Ticket ticket) {
		// Needs both an empty id and no items, so a ticket saved earlier and emptied counts as not
		// empty.
		if(StringUtils.isEmpty(ticket.getId()) && ticket.getTicketItems().isEmpty()) {
			Toast.makeText(getActivity().getApplicationContext(), getString(R.string.No_Item_Selected_),
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	private Activity getActivity() {
		return activity;
	}

	/**
	 * Opens number entry with default value 2 and request code SPLIT_NUMBER_SELECTION.
	 */
	private void splitSelected(int type) {
		// The dialog gets title, default value and length extras, and its result comes back to the
		// host activity under that request code.
		Intent intent = new Intent(activity
				.getApplicationContext(), NumberSelectionDialog.class);
		intent.putExtra("title", activity.getString(R.string.Enter_Split_Quantity));
		intent.putExtra("defaultValue", String.valueOf(2));
		intent.putExtra("length", 2);
		activity.startActivityForResult(intent, NumberSelectionDialog.SPLIT_NUMBER_SELECTION);
	}

	/**
	 * Always enables the send button again, then shows it only for order types that print to the
	 * kitchen. Done is hidden for prepaid order types.
	 */
	public void orderTypeSelected(OrderType orderType) {
		btnSendToKitchen.setEnabled(true);
		btnSendToKitchen.setVisibility(orderType.isShouldPrintToKitchen() ? View.VISIBLE : View.GONE);
        btnDone.setVisibility(orderType.isPrepaid() ? View.GONE :  View.VISIBLE);
	}
}
