/*
 * Shows the lines of the current order ticket in a RecyclerView. Each bound row is either a ticket
 * item, with its name, quantity, subtotal, kitchen status and extra lines for cooking
 * instructions, modifiers and discounts, or a ticket-wide discount shown as a negative amount with
 * its controls hidden. Row holders handle their own taps: plus and minus change the item's
 * quantity and recalculate its price in place, tapping the quantity hands the item to the
 * DataChangeListener, and the send button pushes a single item to the kitchen printer. Changes are
 * reported through the DataChangeListener and OrderController, so the context, listeners and items
 * need to be set before rows are bound or tapped.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.DataChangeListener;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.ITicketItem;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketDiscount;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemCookingInstruction;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.ext.KitchenStatus;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.print.PrintServiceManager;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.AppUtil;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShoppingCartViewAdapter extends RecyclerView.Adapter<ShoppingCartViewAdapter.MyViewHolder> {

	/**
	 * Assigned by reference in setItems and null until then, in which case getItemCount reports
	 * zero rows.
	 */
	private List<ITicketItem> mITicketItemList;
	/**
	 * Used for toasts, string lookups and the reload dialog in the kitchen-send path, so it must
	 * be set before a send button is tapped.
	 */
	private FragmentActivity currentContext;
	private DataChangeListener dataChangeListener;
	/**
	 * Position of the row whose quantity label was last tapped, or -1 when none; read by
	 * getSelectedItem.
	 */
	private int selectedIndex = -1;

	/**
	 * When true, rows show their inline action buttons and hide the swipe background; holders also
	 * treat it as selection mode, which stops item clicks from reaching the click listener.
	 */
	private boolean visibleActionButton = false;
	/**
	 * Worked out in setItems from the selected order type and read in onBindViewHolder to show or
	 * hide the send controls.
	 */
	private boolean visibleSendButton = false;
	/**
	 * Receives taps on a row's image or title, with the tapped view's tag set to that row's
	 * TicketItem.
	 */
	private View.OnClickListener listener;

	public void setCurrentContext(FragmentActivity currentContext) {
		this.currentContext = currentContext;
	}

	/**
	 * The send flag is true only when an order type is selected and it prints to the kitchen. No
	 * notify call is made here, so the caller has to refresh the RecyclerView after replacing the
	 * list.
	 */
	public void setItems(List<ITicketItem> itemList2) {
		this.mITicketItemList = itemList2;
		OrderType orderType = OrderController.getInstance().getSelectedOrderType();
		visibleSendButton =  orderType != null && orderType.isShouldPrintToKitchen();
	}

	public void setDataChangeListener(DataChangeListener dataChangeListener) {
		this.dataChangeListener = dataChangeListener;
	}

	public void setVisibleActionButton(boolean isVisible) {
		this.visibleActionButton = isVisible;
	}

	public ITicketItem getItem(int i) {
		return mITicketItemList.get(i);
	}

	public boolean isVisibleActionButton() {
		return visibleActionButton;
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Caches one row's views and wires their listeners once at creation; ticketItem and position
	 * are refreshed by onBindViewHolder, so each listener acts on whatever item the row shows at
	 * tap time.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {

		private ImageView productImageView;
		private ImageView imgKitchenStatus;
		private TextView productTitle;
		private TextView productQuantity;
		private TextView productSubtotalPrice;
		private ImageButton btnIncrease;
		private ImageButton btnDecrease;
		private Button btnDelete;
		private Button btnItemSentToKitchen;

		public LinearLayout cartActionButtons;
		public LinearLayout subtotalViewPanel;
		public View viewForeground;
		public View viewBackground;
		public ImageButton btnSwipeDeleteIcon;
		public Button btnSwipeDelete;

		public ImageButton btnSwipeSendIcon;
		public Button btnSwipeSend;

		private LinearLayout topBorder;

		/**
		 * Null for discount rows and before the first bind; isEnableSwipe relies on this to tell
		 * item rows apart.
		 */
		private TicketItem ticketItem;
		private int position;

		public MyViewHolder(final View view) {
			super(view);

			productImageView = view.findViewById(R.id.grid_item_image);
			imgKitchenStatus = view.findViewById(R.id.btnKitchenStatus);
			productTitle = view.findViewById(R.id.grid_item_label);
			productQuantity = view.findViewById(R.id.lblQuantity);
			productSubtotalPrice = view.findViewById(R.id.subtotalAmount);
			btnIncrease = view.findViewById(R.id.btnIncrementQuantity);
			btnDecrease = view.findViewById(R.id.btnDecrementQuantity);
			btnDelete = view.findViewById(R.id.btnRemove);
			btnItemSentToKitchen = view.findViewById(R.id.btnSentItem);

			cartActionButtons = view.findViewById(R.id.cartActionButtons);
			this.subtotalViewPanel = view.findViewById(R.id.subtotalViewPanel);

			this.viewForeground = view.findViewById(R.id.viewForeground);
			this.viewBackground = view.findViewById(R.id.viewBackground);
			this.btnSwipeDeleteIcon = view.findViewById(R.id.btnSwipeDeleteIcon);
			// Both swipe icons are tinted white only here, since binding never changes their tint.
			this.btnSwipeDeleteIcon.setColorFilter(Color.WHITE);
			this.btnSwipeDelete = view.findViewById(R.id.btnSwipeDelete);

			this.btnSwipeSendIcon = view.findViewById(R.id.btnSwipeSendIcon);
			this.btnSwipeSendIcon.setColorFilter(Color.WHITE);
			this.btnSwipeSend = view.findViewById(R.id.btnSwipeSend);

			this.topBorder = view.findViewById(R.id.topMargin);

			// Forwards a long press to dataAdded only for rows holding a TicketItem; returning
			// true in both cases consumes the event, so no click follows it.
			View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					if (!isEnableSwipe()) {
						return true;
					}

					dataChangeListener.dataAdded(view);
					return true;
				}
			};

			// Passes the row's item to the adapter's click listener through the view tag, but not
			// in selection mode and not on discount rows.
			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!isSelectionMode() && isEnableSwipe()) {
						view.setTag(ticketItem);
						listener.onClick(view);
					}
				}
			};

			this.productImageView.setOnClickListener(clickListener);
			this.productTitle.setOnClickListener(clickListener);
			this.productImageView.setOnLongClickListener(longClickListener);
			this.productTitle.setOnLongClickListener(longClickListener);

			this.btnIncrease.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doIncreaseItemQuantity();
				}
			});

			this.productQuantity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					doEditProductQuantity();

				}
			});

			this.btnDecrease.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doDecreaseItemQuantity();
				}
			});

			// The quantity controls and subtotal share the same long-press handling as the image
			// and title.
			this.btnIncrease.setOnLongClickListener(longClickListener);
			this.btnDecrease.setOnLongClickListener(longClickListener);
			this.productQuantity.setOnLongClickListener(longClickListener);
			this.productSubtotalPrice.setOnLongClickListener(longClickListener);

			// Reports the item's table row number, not its adapter position, to identify what to
			// remove.
			this.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dataChangeListener != null) {
						dataChangeListener.dataRemoved(new Integer(ticketItem.getTableRowNum()));
					}
				}
			});

			this.btnItemSentToKitchen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doSentItemToKitchen(ticketItem);
				}
			});
		}

		/**
		 * An item whose menu item is not marked for the kitchen, or that was already printed, only
		 * gets a toast. Otherwise the ticket version is checked, the ticket is saved first if this
		 * item is not saved yet, and a one-item list is sent in the background. A PosException
		 * with one exact message opens the reload dialog, other PosExceptions show a save-failure
		 * toast, and any other exception shows a send-failure toast.
		 */
		public void doSentItemToKitchen(TicketItem ticketItem) {

			try {
				MenuItem menuItem = ticketItem.getMenuItem();

				if (!menuItem.isShouldPrintToKitchen()) {
					Toast.makeText(currentContext, currentContext.getString(R.string.nothing_Sent_To_Kitchen), Toast.LENGTH_SHORT).show();
				} else if (ticketItem.isPrintedToKitchen()) {
						Toast.makeText(currentContext, currentContext.getString(R.string.Item_Already_Sent_To_Kitchen), Toast.LENGTH_SHORT).show();
				} else {
					new DataProvider(currentContext);
					Ticket ticket = OrderController.getTicket();
					// Runs before any save or print, so an exception here ends the send before
					// anything is written.
					TicketDAO.getInstance().checkVersion(ticket);

					if (!ticketItem.isSaved()) {
						TicketDAO.getInstance().saveOrUpdateTicket(OrderController.getTicket(), false);
					}

					List<TicketItem> itemList = new ArrayList<>();
					itemList.add(ticketItem);
					PrintServiceManager.doSentToKitchenOnBackground(currentContext, OrderController.getTicket(), itemList);
				}

			} catch (PosException ex) {
				String msg = ex.getMessage();
				// Only this exact wording leads to the reload dialog; any other message falls
				// through to the save-failure toast.
				if (msg.equals("This ticket was created in other terminal and cannot be modified in this terminal.")) {
					reloadTicket();
				} else {
					Toast.makeText(currentContext, currentContext.getString(R.string.Failed_To_Save), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				Toast.makeText(currentContext, currentContext.getString(R.string.Failed_To_Sent), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Only the button whose text equals the Reload string triggers dataChanged; any other
		 * button in the dialog does nothing here.
		 */
		private void reloadTicket() {
			PosMessageDialog.showSiiopaReloadDialog(currentContext, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CharSequence text = ((Button) view).getText();
					if (text.equals(currentContext.getString(R.string.Reload))) {
						dataChangeListener.dataChanged();
					}
				}
			});
		}

		/**
		 * Voided items are refused with an error toast shown in the application's current context.
		 * Otherwise the row's position is stored as selectedIndex, so getSelectedItem returns this
		 * item, before the listener is asked to update it.
		 */
		private void doEditProductQuantity() {
			if (ticketItem.isVoided()) {
				Context context = OroApplication.getInstance().getCurrentContext();
				PosMessageDialog.showToastMessage(context, Messages.getString(context, R.string.Error), Messages.getString(context, R.string.VOID_ITEM_COULD_NOT_EDIT));
				return;
			}

			selectedIndex = position;

			if (dataChangeListener != null) {
				dataChangeListener.updateItem(ticketItem);
			}
		}

		/**
		 * Reads the quantity from the label, not from the item. Text that does not parse gives 0,
		 * and any value at or below 1 returns without change; for example "3" becomes 2, "1" stays
		 * 1 and "1.5" becomes 0.5.
		 */
		private void doDecreaseItemQuantity() {
			if (ticketItem.isVoided()) {
				Context context = OroApplication.getInstance().getCurrentContext();
				PosMessageDialog.showToastMessage(context, Messages.getString(context, R.string.Error), Messages.getString(context, R.string.VOID_ITEM_COULD_NOT_EDIT));
				return;
			}

			double newQuantity = 0;
			try {
				newQuantity = Double.parseDouble(productQuantity.getText().toString());
			} catch (Exception e) {
				//ignorable
			}

			if (newQuantity <= 1) {
				return;
			} else {
				newQuantity -= 1;
			}

			// The label, combo quantities and item quantity are updated before calculatePrice, so
			// the subtotal read right after already reflects the new quantity.
			productQuantity.setText(NumberUtil.trimDecilamIfNotNeeded(newQuantity));
			ticketItem.updateComboTicketItemQuantity(newQuantity);
			ticketItem.setQuantity(newQuantity);
			ticketItem.calculatePrice();
			productSubtotalPrice.setText(CurrencyUtil.getCurrencySymbol() + " " + NumberUtil.formatNumber(ticketItem.getSubtotalAmount()));

			// OrderController listeners are told first, then the adapter's listener, and finally
			// every row is rebound.
			OrderController.fireDataUpdated();

			if (dataChangeListener != null) {
				dataChangeListener.dataChanged();
			}
			notifyDataSetChanged();
		}

		/**
		 * Same steps as decreasing but with no upper bound. Unparseable text falls back to 1, so
		 * it becomes 2; "2" becomes 3 and "2.5" becomes 3.5.
		 */
		private void doIncreaseItemQuantity() {
			if (ticketItem.isVoided()) {
				Context context = OroApplication.getInstance().getCurrentContext();
				PosMessageDialog.showToastMessage(context, Messages.getString(context, R.string.Error), Messages.getString(context, R.string.VOID_ITEM_COULD_NOT_EDIT));
				return;
			}

			double newQuantity = 1;
			try {
				newQuantity = Double.parseDouble(productQuantity.getText().toString());
			} catch (Exception e) {
				//ignorable
			}

			newQuantity += 1;
			productQuantity.setText(NumberUtil.trimDecilamIfNotNeeded(newQuantity));
			ticketItem.updateComboTicketItemQuantity(newQuantity);
			ticketItem.setQuantity(newQuantity);
			ticketItem.calculatePrice();
			productSubtotalPrice.setText(CurrencyUtil.getCurrencySymbol() + " " + NumberUtil.formatNumber(ticketItem.getSubtotalAmount()));

			OrderController.fireDataUpdated();

			if (dataChangeListener != null) {
				dataChangeListener.dataChanged();
			}
			notifyDataSetChanged();
		}

		/**
		 * Selection mode is the adapter's action-button flag under another name.
		 */
		public boolean isSelectionMode() {
			return isVisibleActionButton();
		}

		/**
		 * True only once the row is bound to a TicketItem; discount rows clear it.
		 */
		public boolean isEnableSwipe() {
			return this.ticketItem != null;
		}

		public boolean isVisibleSendButton() {
			return visibleSendButton;
		}

	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without attaching to the parent, because the RecyclerView attaches the row
		// itself.
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item, parent, false);
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		final ITicketItem iTicketItem = mITicketItemList.get(position);

		TicketItem ticketItem = null;
		// Stored before any branch, so discount rows carry their position too.
		holder.position = position;
		if (iTicketItem instanceof TicketItem) {
			ticketItem = (TicketItem) iTicketItem;
			// The title is reset here on every bind because later steps append instruction,
			// modifier and discount lines to it.
			holder.productTitle.setText(ticketItem.getNameDisplay(false));
			MenuItem item = ticketItem.getMenuItem();
			// The image changes only when the item has a menu item; without image data it falls
			// back to the no_image drawable.
			if (item != null) {
				if (item.getImageData() != null) {
					holder.productImageView.setImageBitmap(AppUtil.getImage(item.getImageData()));
				} else {
					holder.productImageView.setImageResource(R.drawable.no_image);
				}
			}
		}

		// Clearing holder.ticketItem makes clicks, long presses and swipes ignore discount rows.
		// The amount shows a fixed minus before the magnitude of the display value, so "-5" and
		// "5" both show a magnitude of 5. Returning early skips all item-only setup.
		if (iTicketItem instanceof TicketDiscount) { // if ticket discount
			holder.ticketItem = null;

			holder.productTitle.setText(iTicketItem.getNameDisplay());
			holder.productQuantity.setText("");
			holder.productSubtotalPrice.setText("- " + CurrencyUtil.getCurrencySymbol() + " " + NumberUtil.formatNumber(Math.abs(Double.valueOf(iTicketItem.getSubTotalAmountDisplay()))));
			holder.cartActionButtons.setVisibility(View.GONE);
			holder.btnDecrease.setVisibility(View.GONE);
			holder.btnIncrease.setVisibility(View.GONE);
			holder.imgKitchenStatus.setVisibility(View.INVISIBLE);
			holder.btnSwipeSend.setVisibility(View.GONE);
			holder.btnSwipeDeleteIcon.setVisibility(View.GONE);
			holder.btnItemSentToKitchen.setVisibility(View.GONE);
			holder.productImageView.setImageDrawable(null);
			holder.topBorder.setVisibility(View.VISIBLE);
			return;
		}

		// Rows that are neither item nor discount stop here, leaving the views as they were.
		if (ticketItem == null)
			return;

		// Shown again because a recycled row may have hidden them while it displayed a discount.
		holder.btnDecrease.setVisibility(View.VISIBLE);
		holder.btnIncrease.setVisibility(View.VISIBLE);

		holder.productQuantity.setText(Html.fromHtml(NumberUtil.trimDecilamIfNotNeeded(ticketItem.getQuantity())));
		Double subtotalAmount = ticketItem.getSubtotalAmount();

		// The sign goes before the currency symbol and only the magnitude is formatted; -4.5
		// becomes "-", the symbol, a space and the formatted 4.5.
		StringBuilder subtotalText = new StringBuilder(subtotalAmount < 0 ? "-" : "")
				.append(CurrencyUtil.getCurrencySymbol())
				.append(" ")
				.append(NumberUtil.formatNumber(Math.abs(subtotalAmount)));
		holder.productSubtotalPrice.setText(Html.fromHtml(subtotalText.toString()));

		Boolean printedToKitchen = ticketItem.isPrintedToKitchen();
		// True when there is no inventory adjustment and the item was not returned; quantity
		// editing below needs this and an unprinted item.
		boolean reorder = ticketItem.getInventoryAdjustQty() == 0 && !ticketItem.isItemReturned();

		// The status icon turns dark green once the kitchen has bumped or dispatched the item;
		// otherwise its tint is cleared.
		if (ticketItem.isShouldPrintToKitchen() && printedToKitchen) {
			holder.imgKitchenStatus.setImageResource(R.drawable.ic_bump_waiting);
			if (ticketItem.getKitchenStatusValue() == KitchenStatus.BUMP || ticketItem.getKitchenStatusValue() == KitchenStatus.DISPATCHED) {
				holder.imgKitchenStatus.setColorFilter(Color.rgb(0, 100, 0));
			} else {
				holder.imgKitchenStatus.setColorFilter(0);
			}
		}

		holder.productQuantity.setEnabled(!printedToKitchen && reorder);
		holder.btnDecrease.setEnabled(!printedToKitchen && reorder);
		holder.btnIncrease.setEnabled(!printedToKitchen && reorder);

		holder.btnDecrease.setColorFilter(printedToKitchen || !reorder ? Color.GRAY : Color.BLACK);
		holder.btnIncrease.setColorFilter(printedToKitchen || !reorder ? Color.GRAY : Color.BLACK);

		// The status icon is visible only for items already printed to the kitchen.
		holder.imgKitchenStatus.setVisibility(printedToKitchen ? View.VISIBLE : View.INVISIBLE);

		holder.btnSwipeSend.setVisibility(visibleSendButton ? View.VISIBLE : View.GONE);
		holder.btnSwipeSendIcon.setVisibility(visibleSendButton ? View.VISIBLE : View.GONE);
		holder.btnSwipeDeleteIcon.setVisibility(View.VISIBLE);

		holder.btnItemSentToKitchen.setVisibility(visibleSendButton ? View.VISIBLE : View.GONE);

		// Inline action buttons and the swipe background are shown one at a time, never both.
		if (visibleActionButton) {
			holder.cartActionButtons.setVisibility(View.VISIBLE);
			holder.viewBackground.setVisibility(View.GONE);
		} else {
			holder.cartActionButtons.setVisibility(View.GONE);
			holder.viewBackground.setVisibility(View.VISIBLE);
		}

		// Instructions are joined with a comma and newline; because the text goes through
		// Html.fromHtml, the newline counts as whitespace, so entries appear comma-separated under
		// the name in small type.
		List<TicketItemCookingInstruction> cookingInstructions = ticketItem.getCookingInstructions();
		if (cookingInstructions != null && cookingInstructions.size() > 0) {
			Iterator<TicketItemCookingInstruction> it = cookingInstructions.iterator();
			String instructionText = "";
			while (it.hasNext()) {
				TicketItemCookingInstruction inst = it.next();
				instructionText += inst.getDescription();
				if (it.hasNext()) {
					instructionText += ", \n";
				}
			}
			holder.productTitle.append(Html.fromHtml("<br /><small>" + instructionText + "</small>"));
		}

		List<TicketItemModifier> modifiers = ticketItem.getTicketItemModifiers();
		if (modifiers != null && modifiers.size() > 0) {
			Iterator<TicketItemModifier> it = modifiers.iterator();
			String modifiersText = "";
			while (it.hasNext()) {
				TicketItemModifier modifier = it.next();
				// The modifier quantity is cut to an int, so 2.0 of "Cheese" shows as "2x Cheese".
				modifiersText += modifier.getItemQuantity().intValue() + "x " + modifier.getName();
				if (it.hasNext()) {
					modifiersText += ", \n";
				}
			}
			holder.productTitle.append(Html.fromHtml("<br /><small>" + modifiersText + "</small>"));
		}

		List<TicketItemDiscount> discounts = ticketItem.getDiscounts();
		if (discounts != null && discounts.size() > 0) {
			Iterator<TicketItemDiscount> it = discounts.iterator();
			String discountText = "";
			while (it.hasNext()) {
				TicketItemDiscount discount = it.next();
				// A count prefix appears only when more than one coupon is applied: 2 gives "2x
				// Name", 1 gives just the name.
				discountText += (discount.getCouponQuantity() > 1 ? NumberUtil.trimDecilamIfNotNeeded(discount.getCouponQuantity()) + "x " : "") + discount.getName();
				if (it.hasNext()) {
					discountText += ", ";
				}
			}
			holder.productTitle.append(Html.fromHtml("<br /><small>" + discountText + "</small>"));
		}

		// Assigned last, so the row's listeners see the item only once its views are fully bound.
		holder.ticketItem = ticketItem;
	}

	/**
	 * Returns null when the list is empty or no quantity label has been tapped.
	 */
	public ITicketItem getSelectedItem() {
		if (mITicketItemList.size() > 0 && selectedIndex != -1) {
			return mITicketItemList.get(selectedIndex);
		}
		return null;
	}

	@Override
	public int getItemCount() {
		// A list never set counts as zero rows.
		return (mITicketItemList == null) ? 0 : mITicketItemList.size();
	}
}
