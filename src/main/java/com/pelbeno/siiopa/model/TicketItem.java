package com.pelbeno.siiopa.model;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.base.BaseTicketItem;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.model.ext.KitchenStatus;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.POSUtil;
import com.pelbeno.siiopa.util.SerializationUtils;
import com.pelbeno.siiopa.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A ticket line. Its price is worked out by calculatePrice from quantity, unit price, its
 * discounts, taxes and service charge, plus its modifiers (and, for a combo, its children's
 * modifiers); Ticket.calculatePrice then spreads the ticket discounts over it
 * (calculateAdjustedPrice).
 */
public class TicketItem extends BaseTicketItem implements ITicketItem {

	private static final long serialVersionUID = 1L;

	public static final String PROP_TICKET_ID = "ticketId";
	public static final String PROP_HAS_MODIFIER = "hasModifier";

	private static final String PROPERTY_GIFT_CARD = "giftCard";
	private static final String PROPERTY_GIFT_CARD_NO = "giftCardNo";
	private static final String PROPERTY_GIFT_CARD_PAID_AMOUNT = "giftCardPaidAmount";

	@DatabaseField
	private String ticketId;
	@DatabaseField
	private Boolean hasModifier;

	private MenuItem menuItem;
	private List<TicketItemModifier> ticketItemModifiers;
	private List<TicketItem> comboItems;
	/**
	 * Kept in taxesProperty and discountsProperty; a null list is read again from there.
	 */
	private List<TicketItemTax> taxes;
	private List<TicketItemDiscount> discounts;
	/**
	 * Kept in cookingInstructionsProperty. Transient so that Gson, which skips this type, never
	 * sends a list of nulls; a null list is read again from the property.
	 */
	private transient List<TicketItemCookingInstruction> cookingInstructions;
	/**
	 * The void record a void or return made; the save books it and then clears it.
	 */
	private VoidItem voidItem;
	private boolean splitted;
	private int tableRowNum;

	public TicketItem() {
	}

	public TicketItem(String id) {
		super(id);
	}

	/**
	 * The ticket id follows a ticket that has one; null leaves it as it was.
	 */
	@Override
	public void setTicket(Ticket ticket) {
		super.setTicket(ticket);
		if (ticket != null && ticket.getId() != null) {
			setTicketId(ticket.getId());
		}
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public Boolean isHasModifier() {
		return hasModifier == null ? false : hasModifier;
	}

	public void setHasModifier(Boolean hasModifier) {
		this.hasModifier = hasModifier;
	}

	/**
	 * Unlike the stored hasModifier flag, this looks at the modifiers held now.
	 */
	public boolean isHasModifiers() {
		return ticketItemModifiers != null && !ticketItemModifiers.isEmpty();
	}

	/**
	 * Loaded by the menu item id on first use.
	 */
	public MenuItem getMenuItem() {
		if (menuItem == null && StringUtils.isNotEmpty(getMenuItemId())) {
			menuItem = MenuItemDAO.getInstance().getMenuItem(getMenuItemId());
		}
		return menuItem;
	}

	/**
	 * The menu item id follows; null clears both.
	 */
	public void setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
		setMenuItemId(menuItem == null ? null : menuItem.getId());
	}

	/**
	 * Only the parent's id is kept; null clears it.
	 */
	public void setParentTicketItem(TicketItem parentTicketItem) {
		setParentTicketItemId(parentTicketItem == null ? null : parentTicketItem.getId());
	}

	public List<TicketItemModifier> getTicketItemModifiers() {
		return ticketItemModifiers;
	}

	public void setTicketItemModifiers(List<TicketItemModifier> ticketItemModifiers) {
		this.ticketItemModifiers = ticketItemModifiers;
	}

	public void removeTicketItemModifier(TicketItemModifier ticketItemModifier) {
		if (ticketItemModifiers != null) {
			ticketItemModifiers.remove(ticketItemModifier);
		}
	}

	/**
	 * A new modifier of the item, priced for the multiplier (the id of a multiplier is its name)
	 * and taxed like the item when the modifier is taxable.
	 */
	public TicketItemModifier addTicketItemModifier(MenuModifier menuModifier, int modifierType, OrderType orderType, Multiplier multiplier) {
		TicketItemModifier ticketItemModifier = new TicketItemModifier();
		ticketItemModifier.setMenuModifier(menuModifier);
		ticketItemModifier.setItemId(menuModifier.getId());
		MenuItemModifierSpec group = menuModifier.getMenuItemModifierGroup();
		if (group != null) {
			ticketItemModifier.setGroupId(group.getId());
		}
		ticketItemModifier.setName(menuModifier.getName());
		ticketItemModifier.setItemCount(1);
		ticketItemModifier.setModifierType(modifierType);
		ticketItemModifier.setMultiplierName(multiplier.getId());
		ticketItemModifier.setUnitPrice(menuModifier.getPriceForMultiplier(multiplier));
		ticketItemModifier.setUnitCost(menuModifier.getCost());
		ticketItemModifier.setTaxIncluded(isTaxIncluded());
		ticketItemModifier.setShouldPrintToKitchen(menuModifier.isShouldPrintToKitchen());
		ticketItemModifier.setShouldSectionWisePrice(menuModifier.isShouldSectionWisePrice());
		if (menuModifier.isTaxable()) {
			for (TicketItemTax tax : getTaxes()) {
				ticketItemModifier.addTotaxes(new TicketItemTax(tax.getId(), tax.getName(), tax.getRate()));
			}
		}
		ticketItemModifier.setTicketItem(this);
		if (ticketItemModifiers == null) {
			ticketItemModifiers = new ArrayList<>();
		}
		ticketItemModifiers.add(ticketItemModifier);
		return ticketItemModifier;
	}

	/**
	 * The modifier already taken for this menu modifier and multiplier, or null.
	 */
	public TicketItemModifier findTicketItemModifierFor(MenuModifier menuModifier, Multiplier multiplier) {
		if (ticketItemModifiers != null) {
			for (TicketItemModifier ticketItemModifier : ticketItemModifiers) {
				if (menuModifier.getId().equals(ticketItemModifier.getItemId()) && multiplier.getId().equals(ticketItemModifier.getMultiplierName())) {
					return ticketItemModifier;
				}
			}
		}
		return null;
	}

	/**
	 * Modifiers taken from the group, each counted as many times as it was picked.
	 */
	public int countModifierFromGroup(MenuItemModifierSpec group) {
		int count = 0;
		if (ticketItemModifiers != null) {
			for (TicketItemModifier ticketItemModifier : ticketItemModifiers) {
				if (group.getId() != null && group.getId().equals(ticketItemModifier.getGroupId())) {
					count += ticketItemModifier.getItemCount();
				}
			}
		}
		return count;
	}

	public boolean requiredModifiersAdded(MenuItemModifierSpec group) {
		return countModifierFromGroup(group) >= group.getMinQuantity();
	}

	/**
	 * A plain item has no size; ModifiableTicketItem holds one.
	 */
	public TicketItemModifier getSizeModifier() {
		return null;
	}

	public void setSizeModifier(TicketItemModifier sizeModifier) {
	}

	public List<TicketItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<TicketItem> comboItems) {
		this.comboItems = comboItems;
	}

	public void addTocomboItems(TicketItem comboItem) {
		if (comboItems == null) {
			comboItems = new ArrayList<>();
		}
		comboItems.add(comboItem);
	}

	/**
	 * Call before setQuantity: each child keeps its share of the combo, so a child of 2 in a combo
	 * of 1 becomes 6 when the combo goes to 3.
	 */
	public void updateComboTicketItemQuantity(double quantity) {
		if (comboItems == null) {
			return;
		}
		double oldQuantity = getQuantity();
		for (TicketItem comboItem : comboItems) {
			comboItem.setQuantity(oldQuantity == 0 ? quantity : comboItem.getQuantity() / oldQuantity * quantity);
		}
	}

	/**
	 * Units of the group already in the combo; children take the combo's quantity, so a combo of
	 * 3 with two items of the group counts 6.
	 */
	public int getItemCountOfGroup(ComboGroup comboGroup) {
		double count = 0;
		if (comboItems != null) {
			for (TicketItem comboItem : comboItems) {
				if (comboGroup.getId() != null && comboGroup.getId().equals(comboItem.getGroupId())) {
					count += comboItem.getQuantity();
				}
			}
		}
		return (int) count;
	}

	/**
	 * True when the group holds at least its minimum, scaled by the combo quantity like the
	 * maximum in ComboItemSelectionActivity.
	 */
	public boolean RequiredGroupItemAdded(ComboGroup comboGroup) {
		Integer minQuantity = comboGroup.getMinQuantity();
		if (minQuantity == null || minQuantity <= 0) {
			return true;
		}
		return getItemCountOfGroup(comboGroup) >= minQuantity * getQuantity();
	}

	public void doCalculateComboItemPrice() {
		doCalculateComboItemPrice(false);
	}

	/**
	 * With base-and-group pricing the combo costs its menu item's price plus the unit price of
	 * each group item (the children tagged with group name "null"). After a removal the caller
	 * has already taken the removed item's price off, so the unit price is left alone.
	 */
	public void doCalculateComboItemPrice(boolean itemRemoved) {
		MenuItem comboMenuItem = getMenuItem();
		if (itemRemoved || comboMenuItem == null || !comboMenuItem.isBaseAndGroupPriceForComboItem()) {
			return;
		}
		double unitPrice = comboMenuItem.getPrice();
		if (comboItems != null) {
			for (TicketItem comboItem : comboItems) {
				if ("null".equalsIgnoreCase(comboItem.getGroupName())) {
					unitPrice += comboItem.getUnitPrice();
				}
			}
		}
		setUnitPrice(unitPrice);
	}

	/**
	 * Never null: read from discountsProperty when no list is held.
	 */
	public List<TicketItemDiscount> getDiscounts() {
		if (discounts == null) {
			discounts = new ArrayList<>();
			try {
				String discountsProperty = getDiscountsProperty();
				if (StringUtils.isNotEmpty(discountsProperty)) {
					JSONArray array = new JSONArray(discountsProperty);
					for (int i = 0; i < array.length(); i++) {
						TicketItemDiscount discount = new Gson().fromJson(array.get(i).toString(), TicketItemDiscount.class);
						discount.setTicketItem(this);
						discounts.add(discount);
					}
				}
			}
			catch (Exception e) {
				// malformed discount data is ignored
			}
		}
		return discounts;
	}

	public void setDiscounts(List<TicketItemDiscount> discounts) {
		this.discounts = discounts;
	}

	public void addTodiscounts(TicketItemDiscount discount) {
		discount.setTicketItem(this);
		getDiscounts().add(discount);
	}

	public void removeTicketItemDiscount(TicketItemDiscount discount) {
		getDiscounts().remove(discount);
		buildDiscounts();
	}

	public boolean hasDiscount() {
		return !getDiscounts().isEmpty();
	}

	public void buildDiscounts() {
		if (discounts == null || discounts.isEmpty()) {
			setDiscountsProperty(null);
			return;
		}
		JSONArray array = new JSONArray();
		for (TicketItemDiscount discount : discounts) {
			array.put(discount.toJson());
		}
		setDiscountsProperty(array.toString());
	}

	/**
	 * Never null: read from taxesProperty when no list is held.
	 */
	public List<TicketItemTax> getTaxes() {
		if (taxes == null) {
			convertTaxPropertyToList();
		}
		return taxes;
	}

	public void setTaxes(List<TicketItemTax> taxes) {
		this.taxes = taxes;
	}

	public void addTotaxes(TicketItemTax tax) {
		getTaxes().add(tax);
	}

	public void convertTaxPropertyToList() {
		taxes = new ArrayList<>();
		try {
			String taxesProperty = getTaxesProperty();
			if (StringUtils.isNotEmpty(taxesProperty)) {
				JSONArray array = new JSONArray(taxesProperty);
				for (int i = 0; i < array.length(); i++) {
					taxes.add(new Gson().fromJson(array.get(i).toString(), TicketItemTax.class));
				}
			}
		}
		catch (Exception e) {
			// malformed tax data is ignored
		}
	}

	public void buildTaxes() {
		if (taxes == null || taxes.isEmpty()) {
			setTaxesProperty(null);
			return;
		}
		JSONArray array = new JSONArray();
		for (TicketItemTax tax : taxes) {
			array.put(tax.toJson());
		}
		setTaxesProperty(array.toString());
	}

	/**
	 * Null when the item has none.
	 */
	public List<TicketItemCookingInstruction> getCookingInstructions() {
		if (cookingInstructions == null) {
			convertCookingInstructionsPropertyToList();
		}
		return cookingInstructions;
	}

	/**
	 * The property follows the list, so null clears the instructions for good.
	 */
	public void setCookingInstructions(List<TicketItemCookingInstruction> cookingInstructions) {
		this.cookingInstructions = cookingInstructions;
		buildCoookingInstructions();
	}

	public void addCookingInstruction(TicketItemCookingInstruction cookingInstruction) {
		if (getCookingInstructions() == null) {
			cookingInstructions = new ArrayList<>();
		}
		cookingInstructions.add(cookingInstruction);
		buildCoookingInstructions();
	}

	public void removeCookingInstruction(TicketItemCookingInstruction cookingInstruction) {
		if (getCookingInstructions() != null) {
			cookingInstructions.remove(cookingInstruction);
			buildCoookingInstructions();
		}
	}

	public void convertCookingInstructionsPropertyToList() {
		String property = getCookingInstructionsProperty();
		if (StringUtils.isEmpty(property)) {
			return;
		}
		try {
			List<TicketItemCookingInstruction> list = new ArrayList<>();
			JSONArray array = new JSONArray(property);
			for (int i = 0; i < array.length(); i++) {
				list.add(new Gson().fromJson(array.get(i).toString(), TicketItemCookingInstruction.class));
			}
			cookingInstructions = list;
		}
		catch (Exception e) {
			// malformed instruction data is ignored
		}
	}

	public void buildCoookingInstructions() {
		if (cookingInstructions == null || cookingInstructions.isEmpty()) {
			setCookingInstructionsProperty(null);
			return;
		}
		setCookingInstructionsProperty(new Gson().toJson(cookingInstructions));
	}

	/**
	 * Stored at once in the properties JSON.
	 */
	public void addProperty(String key, String value) {
		try {
			String properties = getProperties();
			JSONObject json = StringUtils.isEmpty(properties) ? new JSONObject() : new JSONObject(properties);
			json.put(key, value);
			setProperties(json.toString());
		}
		catch (Exception e) {
			// malformed property data is ignored
		}
	}

	public String getProperty(String key) {
		try {
			String properties = getProperties();
			if (StringUtils.isNotEmpty(properties)) {
				JSONObject json = new JSONObject(properties);
				return json.has(key) ? json.getString(key) : null;
			}
		}
		catch (Exception e) {
			// malformed property data is ignored
		}
		return null;
	}

	public boolean isGiftCard() {
		return POSUtil.getBoolean(getProperty(PROPERTY_GIFT_CARD));
	}

	public String getGiftCardNo() {
		return getProperty(PROPERTY_GIFT_CARD_NO);
	}

	/**
	 * The card balance already loaded for this item.
	 */
	public double getGiftCardPaidAmount() {
		return POSUtil.parseDouble(getProperty(PROPERTY_GIFT_CARD_PAID_AMOUNT));
	}

	public void setGiftCardPaidAmount(double amount) {
		addProperty(PROPERTY_GIFT_CARD_PAID_AMOUNT, String.valueOf(amount));
	}

	public VoidItem getVoidItem() {
		return voidItem;
	}

	public void setVoidItem(VoidItem voidItem) {
		this.voidItem = voidItem;
	}

	public void setSplitted(boolean splitted) {
		this.splitted = splitted;
	}

	public int getTableRowNum() {
		return tableRowNum;
	}

	public void setTableRowNum(int tableRowNum) {
		this.tableRowNum = tableRowNum;
	}

	/**
	 * True once the stock has been taken out for the whole quantity; a quantity raised from 3 to
	 * 5 after an adjustment of 3 is not adjusted yet.
	 */
	public boolean isInventoryAdjusted() {
		double adjusted = getInventoryAdjustQty();
		return adjusted > 0 && adjusted >= Math.abs(getQuantity());
	}

	public boolean isReturnedItemVoided() {
		return isItemReturned() && isVoided();
	}

	/**
	 * Removing the item leaves a trace (kitchen, payment or stock), so it needs a reason.
	 */
	public boolean isRequiredVoidReason() {
		return isPrintedToKitchen() || isPaid() || getInventoryAdjustQty() > 0;
	}

	/**
	 * Turns this item into the record of a void (or, with itemReturned, a return) of the given
	 * quantity: the quantity becomes negative, and a VoidItem is prepared for the save to book.
	 */
	public void markVoided(String reason, boolean wasted, double quantity, boolean itemReturned) {
		if (itemReturned) {
			setItemReturned(true);
		}
		else {
			setVoided(true);
		}
		setVoidReason(reason);
		setItemWasted(wasted);
		setVoidDate(new Date());
		setQuantity(-Math.abs(quantity));
		calculatePrice();

		VoidItem voidItem = new VoidItem(reason, wasted, Math.abs(quantity));
		voidItem.setItemId(getMenuItemId());
		voidItem.setTotalPrice(getTotalAmount());
		voidItem.setTaxAmount(getTaxAmount());
		voidItem.setCooked(isPrintedToKitchen());
		voidItem.setVoidDate(getVoidDate());
		voidItem.setVoidByUser(OroApplication.getCurrentUser());
		voidItem.setTerminal(OroApplication.getInstance().getTerminal());
		setVoidItem(voidItem);
	}

	public TicketItem cloneAsNew() {
		return cloneAsNew(false);
	}

	/**
	 * A copy to be saved as a new line: no ids, not paid, voided or returned. With
	 * keepKitchenAndStockState the copy keeps what the kitchen and the stock already know of the
	 * original (printed, kitchen status, quantity taken out of stock), as split tickets need.
	 */
	public TicketItem cloneAsNew(boolean keepKitchenAndStockState) {
		Ticket ticket = getTicket();
		// Detached while copying so the copy does not drag the whole ticket along.
		super.setTicket(null);
		TicketItem newTicketItem;
		try {
			newTicketItem = (TicketItem) SerializationUtils.clone(this);
		}
		finally {
			super.setTicket(ticket);
		}
		newTicketItem.resetAsNew(keepKitchenAndStockState);
		newTicketItem.setTicket(ticket);
		return newTicketItem;
	}

	private void resetAsNew(boolean keepKitchenAndStockState) {
		setId(null);
		setCreateDate(new Date());
		setParentTicketItemId(null);
		setPaid(false);
		setVoided(false);
		setVoidedItemId(null);
		setItemReturned(false);
		setItemWasted(false);
		setVoidReason(null);
		setVoidDate(null);
		setVoidItem(null);
		setProperties(null);
		if (!keepKitchenAndStockState) {
			setPrintedToKitchen(false);
			setKitchenStatus(null);
			setInventoryAdjustQty(0.0);
		}
		if (ticketItemModifiers != null) {
			for (TicketItemModifier modifier : ticketItemModifiers) {
				modifier.setId(null);
				modifier.setTicketItem(this);
				if (!keepKitchenAndStockState) {
					modifier.setPrintedToKitchen(false);
				}
			}
		}
		for (TicketItemDiscount discount : getDiscounts()) {
			discount.setId(null);
			discount.setTicketItem(this);
		}
		if (comboItems != null) {
			for (TicketItem comboItem : comboItems) {
				comboItem.resetAsNew(keepKitchenAndStockState);
			}
		}
	}

	public KitchenStatus getKitchenStatusValue() {
		return KitchenStatus.fromString(getKitchenStatus());
	}

	public void setKitchenStatusValue(KitchenStatus kitchenStatus) {
		setKitchenStatus(kitchenStatus.name());
	}

	public BigDecimal calculateServiceCharge(BigDecimal subtotal) {
		if (!isServiceChargeApplicable()) {
			return BigDecimal.ZERO;
		}
		return NumberUtil.round(subtotal.multiply(NumberUtil.convertToBigDecimal(getServiceChargeRate())).divide(NumberUtil.convertToBigDecimal(100.0)));
	}

	public double calculateServiceChargeV2(double subtotal) {
		if (!isServiceChargeApplicable()) {
			return 0;
		}
		return subtotal * getServiceChargeRate() / 100.0;
	}

	/**
	 * Every item discount on the given subtotal, each one's amount updated; the sum never goes
	 * past the subtotal.
	 */
	public BigDecimal calculateDiscount(BigDecimal subtotal) {
		BigDecimal total = BigDecimal.ZERO;
		for (TicketItemDiscount discount : getDiscounts()) {
			BigDecimal amount = NumberUtil.round(discount.calculateDiscount(subtotal));
			discount.setAmount(amount.doubleValue());
			total = total.add(amount);
		}
		if (total.compareTo(subtotal.abs()) > 0) {
			return subtotal;
		}
		return total;
	}

	/**
	 * The item's own figures (WithoutModifiers) come from unit price × quantity less its share of
	 * the item discounts, plus service charge and tax; the modifiers, priced by their own
	 * calculatePrice, are added on top with the item's sign, so a returned item (negative
	 * quantity) gives its modifiers back too. Adjusted figures start equal to the plain ones.
	 */
	public void calculatePrice() {
		Ticket ticket = getTicket();
		double quantity = getQuantity();
		double sign = quantity < 0 ? -1 : 1;

		List<TicketItemModifier> modifiers = getModifiersToPrice();

		double subtotal = NumberUtil.round(getUnitPrice() * quantity);
		// The modifiers' type-0 discount share and the item's own share are both taken against
		// the whole subtotal, so it is set before the modifiers are priced.
		double fullSubtotal = subtotal;
		for (TicketItemModifier modifier : ownModifiers()) {
			if (!modifier.isInfoOnly()) {
				fullSubtotal += sign * NumberUtil.round(modifier.getUnitPrice() * modifier.getItemQuantity() * Math.abs(quantity));
			}
		}
		for (TicketItemModifier modifier : modifiers) {
			if (modifier.getTicketItem() != this) {
				fullSubtotal += sign * modifier.getSubTotalAmount();
			}
		}
		setSubtotalAmount(NumberUtil.round(fullSubtotal));

		double discount = NumberUtil.round(calculateOwnDiscount(subtotal, fullSubtotal));

		double serviceChargeBase = subtotal;
		if (ticket != null && (ticket.isDiscountOnSerivceCharge() || ticket.hasRepriceDiscount())) {
			serviceChargeBase = subtotal - discount;
		}
		double serviceCharge = NumberUtil.round(calculateServiceChargeV2(serviceChargeBase));
		double tax = NumberUtil.round(calculateTax(subtotal - discount + (isTaxOnServiceCharge() ? serviceCharge : 0)));
		double total = NumberUtil.round(subtotal - discount + serviceCharge + (isTaxIncluded() ? 0 : tax));
		double totalCost = NumberUtil.round(getUnitCost() * Math.abs(quantity));

		setSubtotalAmountWithoutModifiers(subtotal);
		setDiscountWithoutModifiers(discount);
		setTaxAmountWithoutModifiers(tax);
		setTotalAmountWithoutModifiers(total);
		setTotalCostWithoutModifiers(totalCost);

		double modifierSubtotal = 0;
		double modifierDiscount = 0;
		double modifierTax = 0;
		double modifierServiceCharge = 0;
		double modifierTotal = 0;
		double modifierCost = 0;
		for (TicketItemModifier modifier : modifiers) {
			if (modifier.getTicketItem() == this) {
				modifier.setTaxIncluded(isTaxIncluded());
				modifier.calculatePrice();
			}
			modifierSubtotal += modifier.getSubTotalAmount();
			modifierDiscount += modifier.getDiscountAmount();
			modifierTax += modifier.getTaxAmount();
			modifierServiceCharge += modifier.getServiceCharge() == null ? 0 : modifier.getServiceCharge();
			modifierTotal += modifier.getTotalAmount();
			modifierCost += modifier.getTotalCost();
		}

		setSubtotalAmount(NumberUtil.round(subtotal + sign * modifierSubtotal));
		setDiscountAmount(NumberUtil.round(discount + sign * modifierDiscount));
		setTaxAmount(NumberUtil.round(tax + sign * modifierTax));
		setServiceCharge(NumberUtil.round(serviceCharge + sign * modifierServiceCharge));
		setTotalAmount(NumberUtil.round(total + sign * modifierTotal));
		setTotalCost(NumberUtil.round(totalCost + modifierCost));

		// Each discount shows what it takes off the whole item, modifiers included.
		calculateDiscount(NumberUtil.convertToBigDecimal(getSubtotalAmount()));
		buildDiscounts();

		setAdjustedUnitPrice(getUnitPrice());
		setAdjustedSubtotalWithoutModifiers(subtotal);
		setAdjustedDiscountWithoutModifiers(discount);
		setAdjustedTaxWithoutModifiers(tax);
		setAdjustedTotalWithoutModifiers(total);
		setAdjustedSubtotal(getSubtotalAmount());
		setAdjustedDiscount(getDiscountAmount());
		setAdjustedTax(getTaxAmount());
		setAdjustedTotal(getTotalAmount());
	}

	/**
	 * Spreads the ticket discounts over the item after Ticket.calculatePrice has worked them out:
	 * the net unit price goes down by each discount's rate in turn (10.00 with 10% then 5% gives
	 * 9.00, then 8.55), as TicketItemModifier.calculateAdjustedPriceV2 does for the modifiers, and
	 * tax and, where the ticket says so, service charge are taken again on what is left.
	 */
	public void calculateAdjustedPrice() {
		Ticket ticket = getTicket();
		if (ticket == null) {
			return;
		}
		double quantity = getQuantity();
		double sign = quantity < 0 ? -1 : 1;
		double subtotal = getSubtotalAmountWithoutModifiers();

		double adjustedUnitPrice = quantity == 0 ? 0 : (subtotal - getDiscountWithoutModifiers()) / quantity;
		double ticketSubtotal = ticket.getSubtotalAmount() - ticket.getItemDiscountAmount();
		for (TicketDiscount discount : ticket.getDiscounts()) {
			double rate = ticket.getDiscountPercentageRate(discount, ticketSubtotal);
			adjustedUnitPrice = NumberUtil.round(adjustedUnitPrice - adjustedUnitPrice * rate);
			ticketSubtotal -= rate * ticketSubtotal;
		}
		double adjustedSubtotal = NumberUtil.round(quantity * adjustedUnitPrice);

		List<TicketItemModifier> modifiers = getModifiersToPrice();
		double modifierServiceCharge = 0;
		for (TicketItemModifier modifier : modifiers) {
			modifierServiceCharge += modifier.getServiceCharge() == null ? 0 : modifier.getServiceCharge();
		}
		double serviceCharge = NumberUtil.round(getServiceCharge() - sign * modifierServiceCharge);
		if (ticket.isDiscountOnSerivceCharge() || ticket.hasRepriceDiscount()) {
			serviceCharge = NumberUtil.round(calculateServiceChargeV2(adjustedSubtotal));
		}
		double tax = NumberUtil.round(calculateTax(adjustedSubtotal + (isTaxOnServiceCharge() ? serviceCharge : 0)));
		double total = NumberUtil.round(adjustedSubtotal + serviceCharge + (isTaxIncluded() ? 0 : tax));

		setAdjustedUnitPrice(adjustedUnitPrice);
		setAdjustedSubtotalWithoutModifiers(adjustedSubtotal);
		setAdjustedDiscountWithoutModifiers(NumberUtil.round(subtotal - adjustedSubtotal));
		setAdjustedTaxWithoutModifiers(tax);
		setAdjustedTotalWithoutModifiers(total);

		double modifierSubtotal = 0;
		double modifierDiscount = 0;
		double modifierTax = 0;
		double modifierTotal = 0;
		modifierServiceCharge = 0;
		for (TicketItemModifier modifier : modifiers) {
			if (!modifier.isInfoOnly() && modifier.getTicketItem() != null && modifier.getTicketItem().getTicket() != null) {
				modifier.calculateAdjustedPriceV2();
			}
			modifierSubtotal += modifier.getAdjustedSubtotal();
			modifierDiscount += modifier.getAdjustedDiscount();
			modifierTax += modifier.getAdjustedTax();
			modifierTotal += modifier.getAdjustedTotal();
			modifierServiceCharge += modifier.getServiceCharge() == null ? 0 : modifier.getServiceCharge();
		}
		setAdjustedSubtotal(NumberUtil.round(adjustedSubtotal + sign * modifierSubtotal));
		setAdjustedDiscount(NumberUtil.round(getAdjustedDiscountWithoutModifiers() + sign * modifierDiscount));
		setAdjustedTax(NumberUtil.round(tax + sign * modifierTax));
		setAdjustedTotal(NumberUtil.round(total + sign * modifierTotal));
		setServiceCharge(NumberUtil.round(serviceCharge + sign * modifierServiceCharge));
	}

	private List<TicketItemModifier> ownModifiers() {
		return ticketItemModifiers == null ? new ArrayList<TicketItemModifier>() : ticketItemModifiers;
	}

	/**
	 * The item's modifiers (linked back to it) and, for a combo, its children's modifiers, the
	 * children priced first.
	 */
	private List<TicketItemModifier> getModifiersToPrice() {
		List<TicketItemModifier> modifiers = new ArrayList<>();
		for (TicketItemModifier modifier : ownModifiers()) {
			modifier.setTicketItem(this);
			modifiers.add(modifier);
		}
		if (isComboItem() && comboItems != null) {
			for (TicketItem comboItem : comboItems) {
				comboItem.setTicket(getTicket());
				comboItem.setTaxIncluded(isTaxIncluded());
				comboItem.calculatePrice();
				modifiers.addAll(comboItem.ownModifiers());
			}
		}
		return modifiers;
	}

	/**
	 * The item's own share of its discounts. A fixed amount (type 0) is shared with the modifiers
	 * in proportion to their subtotals, as TicketItemModifier.calculateDiscount takes its share;
	 * the other types are taken on the item's own subtotal. Never more than the subtotal.
	 */
	private double calculateOwnDiscount(double subtotal, double fullSubtotal) {
		double discount = 0;
		for (TicketItemDiscount itemDiscount : getDiscounts()) {
			itemDiscount.setTicketItem(this);
			if (itemDiscount.getType().intValue() == 0) {
				if (fullSubtotal != 0) {
					discount += itemDiscount.calculateDiscount(NumberUtil.convertToBigDecimal(fullSubtotal)).doubleValue() * subtotal / fullSubtotal;
				}
			}
			else {
				discount += itemDiscount.calculateDiscount(NumberUtil.convertToBigDecimal(subtotal)).doubleValue();
			}
		}
		if (Math.abs(discount) > Math.abs(subtotal)) {
			return subtotal;
		}
		return discount;
	}

	/**
	 * Tax on the amount, per the item's taxes; a tax-included price has it backed out (11.00 at
	 * 10% holds 1.00). On a tax-exempt ticket or item the tax is recorded as exempt and 0 is
	 * returned.
	 */
	private double calculateTax(double amount) {
		double rateSum = 0;
		for (TicketItemTax tax : getTaxes()) {
			rateSum += tax.getRate() / 100.0;
		}
		double base = isTaxIncluded() ? amount / (1.0 + rateSum) : amount;
		double totalTax = 0;
		for (TicketItemTax tax : getTaxes()) {
			double taxAmount = base * tax.getRate() / 100.0;
			tax.setTaxAmount(taxAmount);
			totalTax += taxAmount;
		}
		buildTaxes();

		setTaxExemptAmount(0.0);
		Ticket ticket = getTicket();
		if (isTaxExempt() || (ticket != null && ticket.isTaxExempt())) {
			setTaxExemptAmount(NumberUtil.round(totalTax));
			return 0;
		}
		return totalTax;
	}

	@Override
	public String getNameDisplay() {
		return getNameDisplay(false);
	}

	/**
	 * The same printing flag as TicketItemModifier.getNameDisplay(boolean); an item's name reads
	 * the same on screen and on paper.
	 */
	public String getNameDisplay(boolean printing) {
		return getName() == null ? "" : getName().trim();
	}

	@Override
	public String getItemCode() {
		return getMenuItemId();
	}

	@Override
	public String getItemQuantityDisplay() {
		return NumberUtil.trimDecilamIfNotNeeded(getQuantity());
	}

	@Override
	public String getUnitPriceDisplay() {
		return NumberUtil.formatNumberAcceptNegative(getUnitPrice());
	}

	@Override
	public String getSubTotalAmountDisplay() {
		return NumberUtil.formatNumberAcceptNegative(getSubtotalAmount());
	}

	@Override
	public String getSubTotalAmountWithoutModifiersDisplay() {
		return NumberUtil.formatNumberAcceptNegative(getSubtotalAmountWithoutModifiers());
	}

	@Override
	public String getTaxAmountWithoutModifiersDisplay() {
		return NumberUtil.formatNumberAcceptNegative(getTaxAmountWithoutModifiers());
	}

	@Override
	public String getTotalAmountWithoutModifiersDisplay() {
		return NumberUtil.formatNumberAcceptNegative(getTotalAmountWithoutModifiers());
	}

	@Override
	public boolean canAddAdOn() {
		return !isPrintedToKitchen();
	}

	@Override
	public boolean canVoid() {
		return !isVoided();
	}

	@Override
	public boolean canAddDiscount() {
		return isDiscountApplicable();
	}

	@Override
	public boolean canAddCookingInstruction() {
		return !isPrintedToKitchen();
	}

	@Override
	public boolean isSaved() {
		return getId() != null;
	}

	@Override
	public String toString() {
		return getName();
	}
}
