/*
 * Shows one menu item's details and lets the user set a quantity and cooking instructions before
 * putting the item on the current order ticket. onCreate builds a ModifierSelectionModel from
 * either a menu item (a new line) or an existing ticket item (an edit). It then wires the quantity
 * buttons, the quantity dialog and the add and cancel buttons. The quantity text field holds the
 * working value: every change goes through updatePrice, which writes that value into the model's
 * ticket item and recalculates the shown subtotal. addToCart either updates the matching ticket
 * rows in edit mode or adds the new item to the shared OrderController ticket, then finishes with
 * RESULT_OK.
 */
package com.pelbeno.siiopa.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.dialog.NumberSelectionDialog;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.MenuItemModifierSpec;
import com.pelbeno.siiopa.model.MenuModifier;
import com.pelbeno.siiopa.model.Multiplier;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemCookingInstruction;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.modifier.ModifierGroupSelectionListener;
import com.pelbeno.siiopa.modifier.ModifierSelectionListener;
import com.pelbeno.siiopa.modifier.ModifierSelectionModel;
import com.pelbeno.siiopa.order.TicketView;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.AppUtil;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.POSUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductDetailsActivity extends BaseViewActivity implements ModifierGroupSelectionListener, ModifierSelectionListener {

	/**
	 * Holds the quantity as text; updatePrice and addToCart both parse it back into the ticket
	 * item.
	 */
	private TextView txtQuantity;
	/**
	 * Read from the "editMode" intent extra; it switches the confirm button label and makes
	 * addToCart update existing ticket rows instead of adding one.
	 */
	private boolean editMode;

	private ModifierSelectionModel modifierSelectionModel;
	private TextView lblUnitPrice;
	private TextView txtPrice;
	/**
	 * Quantity parsed in addToCart; it falls back to 1 when the text is not a number.
	 */
	private double qua = 1;
	private Button btnAddToCart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initToolbar(this);

		Intent intent = getIntent();
		TicketItem ticketItem = (TicketItem) intent.getSerializableExtra("ticketItem");
		Ticket ticket = OrderController.getTicket();
		// With no "ticketItem" extra this is a fresh line, so the "menuItem" extra is converted to
		// a ticket item with quantity 1.
		if (ticketItem == null) {
			MenuItem menuItem = (MenuItem) intent.getSerializableExtra("menuItem");

			ticketItem = menuItem.convertToTicketItem(ticket, 1);
			modifierSelectionModel = new ModifierSelectionModel(ticket, ticketItem, menuItem);
		} else {
			MenuItem menuItem = ticketItem.getMenuItem();
			// An existing item gets its menu item's modifier specs loaded and is re-attached to
			// the current ticket before the model is built from it.
			MenuItemDAO.getInstance().loadMenuModifierSpecs(menuItem);
			ticketItem.setTicket(ticket);
			modifierSelectionModel = new ModifierSelectionModel(ticket, ticketItem, ticketItem.getMenuItem());
		}

		ImageButton btnInc = (ImageButton) findViewById(R.id.btnIncrementQuantity);
		btnInc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doIncreaseQuantity(v);
			}
		});
		ImageButton btnDec = (ImageButton) findViewById(R.id.btnDecrementQuantity);
		btnDec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDecreaseQuantity(v);
			}
		});

		// Quantity is locked once the item was printed to the kitchen, had inventory adjusted or
		// was returned; the buttons and the field are then disabled and the icons greyed.
		boolean isItemQuantityEditable = !ticketItem.isPrintedToKitchen()
				&& !ticketItem.isInventoryAdjusted()
				&& !ticketItem.isItemReturned();

		btnDec.setEnabled(isItemQuantityEditable);
		btnInc.setEnabled(isItemQuantityEditable);
		btnDec.setColorFilter(isItemQuantityEditable ? Color.BLACK : Color.GRAY);
		btnInc.setColorFilter(!isItemQuantityEditable ? Color.GRAY : Color.BLACK);

		txtQuantity = (TextView) findViewById(R.id.lblItemQuantity);
		txtQuantity.setEnabled(isItemQuantityEditable);

		txtPrice = (TextView) findViewById(R.id.pPrice);
		lblUnitPrice = (TextView) findViewById(R.id.lblUnitPrice);

		Double qtyVal = modifierSelectionModel.getTicketItem().getQuantity();
		// A stored quantity of zero or less is shown as "1"; a positive one is formatted with
		// NumberUtil.trimDecilamIfNotNeeded.
		txtQuantity.setText(qtyVal > 0 ? NumberUtil.trimDecilamIfNotNeeded(qtyVal) : "1");

		txtQuantity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductDetailsActivity.this, NumberSelectionDialog.class);
				intent.putExtra("title", getString(R.string.Enter_Quantity));
				// The current text is passed as the dialog's default, so the user edits the
				// quantity already shown.
				intent.putExtra("defaultValue", txtQuantity.getText());
				// NUMBER_SELECTION is matched in onActivityResult to read the chosen quantity.
				startActivityForResult(intent, NumberSelectionDialog.NUMBER_SELECTION);
			}
		});

		btnAddToCart = (Button) findViewById(R.id.btnAddItemToCart);
		btnAddToCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addToCart();
			}
		});
		btnAddToCart.setFocusable(true);

		editMode = getIntent().getBooleanExtra("editMode", false);

		btnAddToCart.setText(getString(editMode ? R.string.Done : R.string.Add_To_Cart));

		TextView qtyTextField = (TextView) findViewById(R.id.qtyTextField);

		populateHeader();
		btnAddToCart.requestFocus();

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductDetailsActivity.this, TicketView.class);
				setResult(RESULT_CANCELED, intent);
				ProductDetailsActivity.this.finish();
			}
		});

		// Runs after all views are bound, because updateView and updatePrice read lblUnitPrice,
		// txtPrice and txtQuantity.
		updateView();
	}

	private void addToCart() {
		try {
			// Unparseable text, for example an empty field, gives qua = 1.
			qua = Double.parseDouble(txtQuantity.getText().toString());
		} catch (NumberFormatException e) {
			qua = 1;
		}
		TicketItem ticketItem = modifierSelectionModel.getTicketItem();
		ticketItem.setMenuItem(modifierSelectionModel.getMenuItem());

		if (editMode) {
			// Edit mode matches rows on the shared ticket by table row number and writes the new
			// quantity and this item's cooking instructions onto each match.
			for (TicketItem ti : OrderController.getTicket().getTicketItems()) {
				if (ti.getTableRowNum() == ticketItem.getTableRowNum()) {
					ti.setQuantity(qua);
					ti.setCookingInstructions(ticketItem.getCookingInstructions());
				}
			}
			setResult(RESULT_CANCELED, new Intent(this, TicketView.class));
		} else {
			// A new item takes its quantity from POSUtil.parseDouble of the same text and is added
			// through OrderController, then the whole ticket is repriced.
			ticketItem.setQuantity(POSUtil.parseDouble(txtQuantity.getText().toString()));
			OrderController.getInstance().addTicketItem(ticketItem);
			OrderController.getTicket().calculatePrice();
		}
		// Order listeners are notified in both branches before the screen closes.
		OrderController.fireDataUpdated();

		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the model and the quantity text so that onRestoreInstanceState can restore them
		// when the activity is recreated.
		outState.putSerializable("modifier", modifierSelectionModel);
		outState.putString("itemQty", txtQuantity.getText().toString());

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Replaces the model built in onCreate with the saved one, then redraws the screen from
		// it.
		modifierSelectionModel = (ModifierSelectionModel) savedInstanceState.getSerializable("modifier");
		txtQuantity.setText(savedInstanceState.getString("itemQty"));

		updateView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED)
			// user pressed cancel...
			return;

		if (requestCode == NumberSelectionDialog.NUMBER_SELECTION) {
			// A missing value reads as 0, so a zero quantity shows an error and leaves the field
			// unchanged; a negative value skips the text update but still reprices from the
			// current text.
			double value = data.getDoubleExtra("value", 0);

			if (value == 0) {
				PosMessageDialog.showError(this, getString(R.string.Quantity_Invalid_Msg));
				return;
			} else if (value > 0) {
				txtQuantity.setText(NumberUtil.trimDecilamIfNotNeeded(value));
			}
			updatePrice();
			OrderController.fireDataUpdated();

		} else if (requestCode == 801) {
			// For request 801 the result carries the chosen cooking instruction descriptions under
			// "cookingInstructions".
			List<String> cookingInstructions = data.getStringArrayListExtra("cookingInstructions");
			TicketItem ticketItem = modifierSelectionModel.getTicketItem();

			List<TicketItemCookingInstruction> existingCookingInstructions = new ArrayList<TicketItemCookingInstruction>();
			List<TicketItemCookingInstruction> ticketItemCookingInstructions = ticketItem.getCookingInstructions();
			// An existing instruction whose description is still chosen is kept, and its
			// description is removed from the incoming list so only new descriptions remain; for
			// example, existing [A, B] and chosen [B, C] keep B, create C and drop A.
			if (ticketItemCookingInstructions != null && ticketItemCookingInstructions.size() > 0) {
				for (TicketItemCookingInstruction tici : ticketItemCookingInstructions) {
					if (cookingInstructions.contains(tici.getDescription())) {
						existingCookingInstructions.add(tici);
						cookingInstructions.remove(tici.getDescription());
					}
				}
			}

			if (cookingInstructions != null && cookingInstructions.size() > 0) {
				for (String newInstruction : cookingInstructions) {
					TicketItemCookingInstruction tici = new TicketItemCookingInstruction();
					tici.setDescription(newInstruction);
					tici.setTicketItemId(ticketItem.getId());

					existingCookingInstructions.add(tici);
				}
			}
			// Clears the item's list and rebuilds it from the kept and new instructions,
			// rebuilding the combined instruction text after each addition.
			ticketItem.setCookingInstructions(null);
			for (TicketItemCookingInstruction addItem : existingCookingInstructions) {
				ticketItem.addCookingInstruction(addItem);
				ticketItem.buildCoookingInstructions();
			}
			OrderController.fireDataUpdated();

			updateView();
		}

	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void doIncreaseQuantity(View v) {
		// Unparseable text counts as 1, so the field then shows 2.
		double qty = 1;
		try {
			qty = Double.parseDouble(txtQuantity.getText().toString());
		} catch (Exception x) {
		}
		txtQuantity.setText(NumberUtil.trimDecilamIfNotNeeded(qty + 1));

		updatePrice();
		OrderController.fireDataUpdated();
	}

	public void doDecreaseQuantity(View v) {
		// Starting at 0 means unparseable text returns without a change; a quantity of 1 or less
		// is never decremented, so 1.5 stays and 2 becomes 1.
		double qty = 0;
		try {
			qty += Double.parseDouble(txtQuantity.getText().toString());
		} catch (Exception x) {
		}
		if (qty <= 1) {
			return;
		}
		txtQuantity.setText(NumberUtil.trimDecilamIfNotNeeded(qty - 1));

		updatePrice();
		OrderController.fireDataUpdated();
	}

	private void updateView() {
		MenuItem menuItem = modifierSelectionModel.getMenuItem();

		int textViewId;
		TextView textView;

		textViewId = R.id.pDescription;
		textView = (TextView) findViewById(textViewId);
		String menuItemDescription = menuItem.getDescription();
		// An empty description leaves whatever text the layout already shows.
		if (StringUtils.isNotEmpty(menuItemDescription)) {
			textView.setText(menuItemDescription);
		}

		ImageView imageView = (ImageView) findViewById(R.id.productImage);
		byte[] imageData = menuItem.getImageData();
		if (imageData != null) {
			imageView.setImageBitmap(AppUtil.getImage(imageData));
		}

		TextView lblItemName = (TextView) findViewById(R.id.pName);
		lblItemName.setFocusable(true);
		lblItemName.requestFocus();

		TicketItem ticketItem = modifierSelectionModel.getTicketItem();
		// Without a ticket item, only the description and the image are filled.
		if (ticketItem == null) {
			return;
		}

		// The name, the modifiers and the discounts all go into one label as HTML, with modifiers
		// and discounts on new lines in small text.
		lblItemName.setText(Html.fromHtml(menuItem.getDisplayName()));

		lblUnitPrice.setText(Html.fromHtml(CurrencyUtil.getCurrencySymbol() + NumberUtil.formatNumber(ticketItem.getUnitPrice())));

		String modifiersStr = getModifiersAsString(ticketItem);
		if (StringUtils.isNotEmpty(modifiersStr))
			lblItemName.append(Html.fromHtml(modifiersStr));

		List<TicketItemDiscount> ticketDiscounts = ticketItem.getDiscounts();
		boolean hasDiscount = ticketDiscounts != null && ticketDiscounts.size() > 0;
		if (hasDiscount) {
			String couponStr = "";
			Iterator<TicketItemDiscount> discountIterator = ticketDiscounts.iterator();
			while (discountIterator.hasNext()) {
				TicketItemDiscount c = discountIterator.next();
				// The quantity prefix appears only above 1; for example, coupon quantity 2 on
				// discount X gives "2x X", while quantity 1 gives "X".
				couponStr += c.getCouponQuantity().doubleValue() > 1 ? NumberUtil.trimDecilamIfNotNeeded(c.getCouponQuantity()) + "x " : "";
				couponStr += c.getName();

				if (discountIterator.hasNext())
					couponStr += ", ";
			}
			lblItemName.append(Html.fromHtml("<br /><small>" + couponStr + "</small>"));
		}

		String cookingInstructions = "";
		List<TicketItemCookingInstruction> ticketItemCookingInstructions = ticketItem.getCookingInstructions();
		if (ticketItemCookingInstructions != null && ticketItemCookingInstructions.size() > 0) {
			Iterator<TicketItemCookingInstruction> instructionIterator = ticketItemCookingInstructions.iterator();
			while (instructionIterator.hasNext()) {
				cookingInstructions += instructionIterator.next().getDescription();
				if (instructionIterator.hasNext())
					cookingInstructions += ", ";
			}
		}
		ticketItem.buildCoookingInstructions();

		// Ends by repricing so that the subtotal follows the current quantity text.
		updatePrice();
	}

	@NonNull
	private String getModifiersAsString(TicketItem ticketItem) {
		List<TicketItemModifier> modifiers = ticketItem.getTicketItemModifiers();
		boolean hasModifiers = modifiers != null && modifiers.size() > 0;
		String modifiersStr = "";
		if (hasModifiers) {
			modifiersStr += "<br /><small>";
			Iterator<TicketItemModifier> modifierIterator = modifiers.iterator();
			while (modifierIterator.hasNext()) {
				TicketItemModifier modifier = modifierIterator.next();
				modifiersStr += modifier.getItemQuantity().intValue() + "x " + modifier.getName();

				if (modifierIterator.hasNext())
					modifiersStr += ", \n";
			}
			modifiersStr += "</small>";
		}
		return modifiersStr;
	}

	private void updatePrice() {
		TicketItem currentTicketItem = modifierSelectionModel.getTicketItem();
		// Writes the field's quantity into the model's ticket item before calculatePrice, so the
		// displayed subtotal always reflects the text field.
		currentTicketItem.setQuantity(POSUtil.parseDouble(txtQuantity.getText().toString()));
		currentTicketItem.calculatePrice();
		txtPrice.setText(CurrencyUtil.getCurrencySymbol() + currentTicketItem.getSubTotalAmountDisplay());
	}

	private void populateHeader() {
	}

	String getHeaderTitle() {
		return "";
	}

	@Override
	public void modifierSelected(MenuModifier modifier, Multiplier quantity) {
	}

	@Override
	public void modifierRemoved(TicketItemModifier ticketModifier) {
	}

	@Override
	public void clearModifiers(MenuItemModifierSpec modifierSpecification) {
	}

	@Override
	public void finishModifierSelection() {
	}

	@Override
	public void modifierGroupSelectionDone(MenuItemModifierSpec menuItemModifierGroup) {
	}

	private void addToTicket(MenuModifier size, Multiplier multiplier) {
	}

	@Override
	public void modifierGroupSelected(MenuItemModifierSpec menuItemModifierGroup) {
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen without setting a result.
		finish();
	}

	@Override
	public void back(View view) {
	}

	@Override
	public int getNavigationMenuItemId() {
		return 0;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each time the screen returns, for example from the quantity dialog, focus moves to the
		// add button and the soft keyboard is hidden.
		btnAddToCart.requestFocus();
		hideSoftKeyboard();

		TextView title = (TextView) findViewById(R.id.lblToolbarTitle);
		title.setText(getString(R.string.action_previous));
	}

	public void hideSoftKeyboard() {
		// Does nothing when no view has focus, because the window token comes from the focused
		// view.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public int getContentViewId() {
		return R.layout.product_details;
	}
}
