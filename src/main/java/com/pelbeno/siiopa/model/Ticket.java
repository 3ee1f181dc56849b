package com.pelbeno.siiopa.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.base.AbstractModel;
import com.pelbeno.siiopa.model.ext.KitchenStatus;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.DateUtil;
import com.pelbeno.siiopa.util.DiscountUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.SerializationUtils;
import com.pelbeno.siiopa.util.StringUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An order. calculatePrice works out its figures from its items and discounts:
 * <pre>
 * subtotal = sum of the item subtotals (voided items left out, returned items negative)
 * discount = item discounts + ticket discounts (each ticket discount on what the earlier left)
 * tax      = sum of the items' tax after the ticket discounts are spread over them
 * total    = subtotal - discount + service charge + delivery charge + fee (+ tax unless the
 *            prices include it, per the store's "item price includes tax" setting)
 * due      = total + gratuity - paid
 * </pre>
 * Paid comes from the payments (PosTransactionService keeps it), not from this calculation.
 */
public class Ticket extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "Ticket";
	public static String PROP_ID = "id";
	public static String PROP_TOKEN_NO = "tokenNo";
	public static String PROP_CREATE_DATE = "createDate";
	public static String PROP_CLOSED = "closed";
	public static String PROP_VOIDED = "voided";
	public static String PROP_OWNER_ID = "ownerId";
	public static String PROP_TERMINAL_ID = "terminalId";
	public static String PROP_ORDER_TYPE_ID = "orderTypeId";
	/**
	 * Key of the kitchen status among the ticket's properties.
	 */
	public static String PROP_STATUS = "status";

	// primary key
	@DatabaseField(id = true)
	private String id;

	// fields
	@DatabaseField
	private Integer tokenNo;
	@DatabaseField
	private String shortId;
	@DatabaseField
	private Date createDate;
	@DatabaseField
	private Date closingDate;
	@DatabaseField
	private Integer creationHour;
	@DatabaseField
	private Boolean closed;
	@DatabaseField
	private Boolean paid;
	@DatabaseField
	private Boolean voided;
	@DatabaseField
	private Boolean refunded;
	@DatabaseField
	private String ownerId;
	@DatabaseField
	private String cashierId;
	@DatabaseField
	private Integer terminalId;
	@DatabaseField
	private String orderTypeId;
	@DatabaseField
	private String customerId;
	@DatabaseField
	private String outletId;
	@DatabaseField
	private Integer numberOfGuests;
	@DatabaseField
	private Integer splitOrder;
	/**
	 * The table numbers as "5, 6"; buildTableNumbers writes it from the list.
	 */
	@DatabaseField
	private String tableNumbersDisplay;
	@DatabaseField
	private Double subtotalAmount;
	@DatabaseField
	private Double discountAmount;
	@DatabaseField
	private Double taxAmount;
	@DatabaseField
	private Double serviceCharge;
	@DatabaseField
	private Double deliveryCharge;
	@DatabaseField
	private Double feeAmount;
	@DatabaseField
	private Double totalAmount;
	@DatabaseField
	private Double paidAmount;
	@DatabaseField
	private Double dueAmount;
	@DatabaseField
	private Double refundAmount;
	@DatabaseField
	private Double voidAmount;
	@DatabaseField
	private Double refundableAmount;
	@DatabaseField
	private Double toleranceAmount;
	@DatabaseField
	private Boolean taxIncluded;
	@DatabaseField
	private Boolean taxExempt;
	@DatabaseField
	private Boolean discountOnServiceCharge;
	@DatabaseField
	private Boolean sourceOnline;
	@DatabaseField
	private Boolean reservation;
	/**
	 * The properties map as JSON; buildExtraProperties writes it.
	 */
	@DatabaseField
	private String extraProperties;
	/**
	 * The ticket discounts as JSON; buildDiscounts writes it.
	 */
	@DatabaseField
	private String discountsProperty;

	private Map<String, String> properties;
	private List<Integer> tableNumbers;
	private List<TicketItem> ticketItems;
	/**
	 * Only for sending: ServiceUtils moves the items' modifiers here.
	 */
	private List<TicketItemModifier> ticketItemModifiers;
	private List<TicketDiscount> discounts;
	private Set<PosTransaction> transactions;
	private Gratuity gratuity;
	private OrderType orderType;
	private User owner;
	private Terminal terminal;
	private Customer customer;
	private Department department;

	private Double subtotalAmountWithVoidItems;
	private Double itemDiscountAmount;
	private Double ticketDiscountAmount;

	/**
	 * Printed or stock-adjusted lines taken off the ticket, until the next save.
	 */
	private transient List<ITicketItem> deletedItems;
	private transient boolean shouldUpdateStock;
	private transient boolean shouldUpdateTableStatus;
	private transient boolean dataChanged;

	private int hashCode = Integer.MIN_VALUE;

	public Ticket() {
	}

	/**
	 * Constructor for primary key
	 */
	public Ticket(String id) {
		this.setId(id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public Integer getTokenNo() {
		return tokenNo == null ? 0 : tokenNo;
	}

	public void setTokenNo(Integer tokenNo) {
		this.tokenNo = tokenNo;
	}

	public String getShortId() {
		return shortId;
	}

	public void setShortId(String shortId) {
		this.shortId = shortId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * Empty when there is no create date.
	 */
	public String getCreateDateFormatted() {
		return DateUtil.formatDateWithTime(createDate);
	}

	public Date getClosingDate() {
		return closingDate;
	}

	public void setClosingDate(Date closingDate) {
		this.closingDate = closingDate;
	}

	public Integer getCreationHour() {
		return creationHour == null ? 0 : creationHour;
	}

	public void setCreationHour(Integer creationHour) {
		this.creationHour = creationHour;
	}

	public Boolean isClosed() {
		return closed == null ? false : closed;
	}

	public void setClosed(Boolean closed) {
		this.closed = closed;
	}

	public Boolean isPaid() {
		return paid == null ? false : paid;
	}

	public void setPaid(Boolean paid) {
		this.paid = paid;
	}

	public Boolean isVoided() {
		return voided == null ? false : voided;
	}

	public void setVoided(Boolean voided) {
		this.voided = voided;
	}

	public Boolean isRefunded() {
		return refunded == null ? false : refunded;
	}

	public void setRefunded(Boolean refunded) {
		this.refunded = refunded;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * Loaded by the owner id on first use.
	 */
	public User getOwner() {
		if (owner == null && StringUtils.isNotEmpty(ownerId)) {
			owner = DataProvider.getInstance().getUserById(ownerId);
		}
		return owner;
	}

	/**
	 * The owner id follows; null clears both.
	 */
	public void setOwner(User owner) {
		this.owner = owner;
		this.ownerId = owner == null ? null : owner.getId();
	}

	public void setCashierId(String cashierId) {
		this.cashierId = cashierId;
	}

	/**
	 * Only the cashier's id is kept.
	 */
	public void setCashier(User cashier) {
		this.cashierId = cashier == null ? null : cashier.getId();
	}

	/**
	 * Loaded by the terminal id on first use.
	 */
	public Terminal getTerminal() {
		if (terminal == null && terminalId != null) {
			terminal = DataProvider.get().getTerminal(terminalId);
		}
		return terminal;
	}

	public void setTerminal(Terminal terminal) {
		this.terminal = terminal;
		this.terminalId = terminal == null ? null : terminal.getId();
	}

	public String getOrderTypeId() {
		return orderTypeId;
	}

	/**
	 * Looked up by the order type id on first use.
	 */
	public OrderType getOrderType() {
		if (orderType == null && StringUtils.isNotEmpty(orderTypeId)) {
			orderType = OroApplication.getInstance().getOrderType(orderTypeId);
		}
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
		this.orderTypeId = orderType == null ? null : orderType.getId();
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * Loaded by the customer id on first use.
	 */
	public Customer getCustomer() {
		if (customer == null && StringUtils.isNotEmpty(customerId)) {
			customer = DataProvider.getInstance().getCustomer(customerId);
		}
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
		this.customerId = customer == null ? null : customer.getId();
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public String getOutletId() {
		return outletId;
	}

	public void setOutletId(String outletId) {
		this.outletId = outletId;
	}

	public Integer getNumberOfGuests() {
		return numberOfGuests == null ? 0 : numberOfGuests;
	}

	public void setSplitOrder(Integer splitOrder) {
		this.splitOrder = splitOrder;
	}

	/**
	 * Read from the stored "5, 6" when no list is held.
	 */
	public List<Integer> getTableNumbers() {
		if (tableNumbers == null && StringUtils.isNotEmpty(tableNumbersDisplay)) {
			tableNumbers = new ArrayList<>();
			for (String number : tableNumbersDisplay.split(",")) {
				if (StringUtils.isNotBlank(number)) {
					tableNumbers.add(Integer.valueOf(number.trim()));
				}
			}
		}
		return tableNumbers;
	}

	public void setTableNumbers(List<Integer> tableNumbers) {
		this.tableNumbers = tableNumbers;
	}

	public void buildTableNumbers() {
		List<Integer> numbers = getTableNumbers();
		if (numbers == null || numbers.isEmpty()) {
			tableNumbersDisplay = null;
			return;
		}
		StringBuilder display = new StringBuilder();
		for (Iterator<Integer> iterator = numbers.iterator(); iterator.hasNext(); ) {
			display.append(iterator.next());
			if (iterator.hasNext()) {
				display.append(", ");
			}
		}
		tableNumbersDisplay = display.toString();
	}

	public String getTableNumbersDisplay() {
		buildTableNumbers();
		return tableNumbersDisplay;
	}

	public Double getSubtotalAmount() {
		return subtotalAmount == null ? 0 : subtotalAmount;
	}

	/**
	 * The item subtotals with the voided lines counted too.
	 */
	public Double getSubtotalAmountWithVoidItems() {
		return subtotalAmountWithVoidItems == null ? 0 : subtotalAmountWithVoidItems;
	}

	/**
	 * Item and ticket discounts together.
	 */
	public Double getDiscountAmount() {
		return discountAmount == null ? 0 : discountAmount;
	}

	public Double getItemDiscountAmount() {
		return itemDiscountAmount == null ? 0 : itemDiscountAmount;
	}

	public Double getTicketDiscountAmount() {
		return ticketDiscountAmount == null ? 0 : ticketDiscountAmount;
	}

	public Double getTaxAmount() {
		return taxAmount == null ? 0 : taxAmount;
	}

	public Double getServiceCharge() {
		return serviceCharge == null ? 0 : serviceCharge;
	}

	public Double getDeliveryCharge() {
		return deliveryCharge == null ? 0 : deliveryCharge;
	}

	/**
	 * Card fees the payment terminal added.
	 */
	public Double getFeeAmount() {
		return feeAmount == null ? 0 : feeAmount;
	}

	public void setFeeAmount(Double feeAmount) {
		this.feeAmount = feeAmount;
	}

	public Double getTotalAmount() {
		return totalAmount == null ? 0 : totalAmount;
	}

	public Double getTotalAmountWithTips() {
		return NumberUtil.round(getTotalAmount() + getGratuityAmount());
	}

	public Double getPaidAmount() {
		return paidAmount == null ? 0 : paidAmount;
	}

	public void setPaidAmount(Double paidAmount) {
		this.paidAmount = paidAmount;
	}

	/**
	 * Negative when more was paid than is owed: that much can be refunded.
	 */
	public Double getDueAmount() {
		return dueAmount == null ? 0 : dueAmount;
	}

	public void setDueAmount(Double dueAmount) {
		this.dueAmount = dueAmount;
	}

	public Double getRefundAmount() {
		return refundAmount == null ? 0 : refundAmount;
	}

	public Double getVoidAmount() {
		return voidAmount == null ? 0 : voidAmount;
	}

	public void setVoidAmount(Double voidAmount) {
		this.voidAmount = voidAmount;
	}

	public Double getRefundableAmount() {
		return refundableAmount == null ? 0 : refundableAmount;
	}

	public void setRefundableAmount(Double refundableAmount) {
		this.refundableAmount = refundableAmount;
	}

	public Double getToleranceAmount() {
		return toleranceAmount == null ? 0 : toleranceAmount;
	}

	public Boolean isTaxIncluded() {
		return taxIncluded == null ? false : taxIncluded;
	}

	public void setTaxIncluded(Boolean taxIncluded) {
		this.taxIncluded = taxIncluded;
	}

	public Boolean isTaxExempt() {
		return taxExempt == null ? false : taxExempt;
	}

	public Boolean isDiscountOnSerivceCharge() {
		return discountOnServiceCharge == null ? false : discountOnServiceCharge;
	}

	/**
	 * Orders that came from an online source.
	 */
	public Boolean isSourceOnline() {
		return sourceOnline == null ? false : sourceOnline;
	}

	public Boolean isReservation() {
		return reservation == null ? false : reservation;
	}

	/**
	 * The store's Florida tax rule applies to every ticket.
	 */
	public boolean isApplyFloridaTaxRule() {
		Store store = DataProvider.get().getStore();
		return store != null && store.isEnableFloridaTaxRule();
	}

	public boolean isShouldUpdateStock() {
		return shouldUpdateStock;
	}

	public void setShouldUpdateStock(boolean shouldUpdateStock) {
		this.shouldUpdateStock = shouldUpdateStock;
	}

	public boolean isShouldUpdateTableStatus() {
		return shouldUpdateTableStatus;
	}

	public void setShouldUpdateTableStatus(boolean shouldUpdateTableStatus) {
		this.shouldUpdateTableStatus = shouldUpdateTableStatus;
	}

	public void setDataChanged(boolean dataChanged) {
		this.dataChanged = dataChanged;
	}

	/**
	 * Read from the stored JSON when no map is held.
	 */
	private Map<String, String> getPropertyMap() {
		if (properties == null) {
			properties = new HashMap<>();
			if (StringUtils.isNotEmpty(extraProperties)) {
				Map<String, String> stored = new GsonBuilder().create().fromJson(extraProperties, Map.class);
				properties.putAll(stored);
			}
		}
		return properties;
	}

	/**
	 * Null drops the map held in memory; the stored JSON stays until the next property change.
	 */
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public void addProperty(String key, String value) {
		getPropertyMap().put(key, value);
	}

	public String getProperty(String key) {
		return getPropertyMap().get(key);
	}

	public void removeProperty(String key) {
		getPropertyMap().remove(key);
	}

	/**
	 * Writes the properties into the stored JSON. Without a map in memory it stays as it was.
	 */
	public void buildExtraProperties() {
		if (properties != null) {
			extraProperties = new GsonBuilder().create().toJson(properties);
		}
	}

	public String getTicketExtraProperties() {
		return extraProperties;
	}

	/**
	 * Never null.
	 */
	public List<TicketItem> getTicketItems() {
		if (ticketItems == null) {
			ticketItems = new ArrayList<>();
		}
		return ticketItems;
	}

	public void setTicketItems(List<TicketItem> ticketItems) {
		this.ticketItems = ticketItems;
	}

	public void addToticketItems(TicketItem ticketItem) {
		ticketItem.setTicket(this);
		getTicketItems().add(ticketItem);
	}

	public void setTicketItemModifiers(List<TicketItemModifier> ticketItemModifiers) {
		this.ticketItemModifiers = ticketItemModifiers;
	}

	public void addDeletedItems(ITicketItem item) {
		if (deletedItems == null) {
			deletedItems = new ArrayList<>();
		}
		deletedItems.add(item);
	}

	public void clearDeletedItems() {
		deletedItems = null;
	}

	/**
	 * Never null: read from discountsProperty when no list is held.
	 */
	public List<TicketDiscount> getDiscounts() {
		if (discounts == null) {
			discounts = new ArrayList<>();
			try {
				if (StringUtils.isNotEmpty(discountsProperty)) {
					JSONArray array = new JSONArray(discountsProperty);
					for (int i = 0; i < array.length(); i++) {
						TicketDiscount discount = new Gson().fromJson(array.get(i).toString(), TicketDiscount.class);
						discount.setTicket(this);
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

	public void setDiscounts(List<TicketDiscount> discounts) {
		this.discounts = discounts;
	}

	public void addTodiscounts(TicketDiscount discount) {
		discount.setTicket(this);
		discount.setTicketId(getId());
		getDiscounts().add(discount);
	}

	public void buildDiscounts() {
		if (discounts == null || discounts.isEmpty()) {
			discountsProperty = null;
			return;
		}
		JSONArray array = new JSONArray();
		for (TicketDiscount discount : discounts) {
			array.put(discount.toJson());
		}
		discountsProperty = array.toString();
	}

	public static TicketDiscount convertToTicketDiscount(Discount discount, Ticket ticket) {
		TicketDiscount ticketDiscount = new TicketDiscount();
		ticketDiscount.setDiscountId(discount.getId());
		ticketDiscount.setName(discount.getName());
		ticketDiscount.setType(discount.getType());
		ticketDiscount.setValue(discount.getValue());
		ticketDiscount.setMinimumAmount(discount.getMinimumBuy());
		ticketDiscount.setCouponQuantity(1.0);
		ticketDiscount.setTicket(ticket);
		ticketDiscount.setTicketId(ticket.getId());
		return ticketDiscount;
	}

	public boolean hasLoyaltyDiscount() {
		return hasDiscountOfType(3);
	}

	public boolean hasRepriceDiscount() {
		return hasDiscountOfType(2);
	}

	private boolean hasDiscountOfType(int type) {
		for (TicketDiscount discount : getDiscounts()) {
			if (discount.getType().intValue() == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A ticket takes a discount while one of its live items does.
	 */
	public boolean isDiscountable() {
		for (TicketItem ticketItem : getTicketItems()) {
			if (!ticketItem.isVoided() && ticketItem.isDiscountApplicable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * What a ticket discount takes off the given subtotal. Percentages (type 1) count each coupon
	 * in the rate; the other types take their value once per coupon, which is what
	 * SplitTicketService divides. Never more than the subtotal.
	 */
	private double calculateDiscountAmount(TicketDiscount discount, double subtotal) {
		double amount = DiscountUtil.calculateDiscountAmount(subtotal, discount);
		if (discount.getType().intValue() != 1) {
			amount *= discount.getCouponQuantity();
		}
		return Math.min(amount, Math.abs(subtotal));
	}

	/**
	 * The share of the subtotal the discount takes, as a fraction: 10% gives 0.1, and 5.00 on
	 * 50.00 gives 0.1 too.
	 */
	public double getDiscountPercentageRate(TicketDiscount discount, double subtotal) {
		if (subtotal == 0) {
			return 0;
		}
		return calculateDiscountAmount(discount, subtotal) / subtotal;
	}

	public Set<PosTransaction> getTransactions() {
		if (transactions == null) {
			transactions = new HashSet<>();
		}
		return transactions;
	}

	public void setTransactions(Set<PosTransaction> transactions) {
		this.transactions = transactions;
	}

	public void addTotransactions(PosTransaction transaction) {
		transaction.setTicket(this);
		getTransactions().add(transaction);
	}

	public boolean hasTransaction() {
		return transactions != null && !transactions.isEmpty();
	}

	/**
	 * The refunds given so far, voided ones left out.
	 */
	public void calculateRefundAmount() {
		double refund = 0;
		for (PosTransaction transaction : getTransactions()) {
			if (transaction instanceof RefundTransaction && !transaction.isVoided()) {
				refund += transaction.getAmount();
			}
		}
		refundAmount = NumberUtil.round(refund);
	}

	public Gratuity getGratuity() {
		return gratuity;
	}

	public void setGratuity(Gratuity gratuity) {
		this.gratuity = gratuity;
	}

	public boolean hasGratuity() {
		return getGratuityAmount() > 0;
	}

	public double getGratuityAmount() {
		return gratuity == null ? 0 : gratuity.getAmount();
	}

	/**
	 * Creates the gratuity on first use; 0 clears it.
	 */
	public void setGratuityAmount(double amount) {
		if (gratuity == null) {
			gratuity = new Gratuity();
		}
		gratuity.setTicketId(getId());
		gratuity.setAmount(amount);
	}

	public boolean hasReturnedItem() {
		for (TicketItem ticketItem : getTicketItems()) {
			if (ticketItem.isItemReturned()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True while the quantity, with what was returned of the item before, stays within what was
	 * sold: 3 sold and 1 returned leaves 2 returnable.
	 */
	public boolean isItemReturnable(TicketItem ticketItem, double quantity) {
		double returned = 0;
		for (TicketItem item : getTicketItems()) {
			if (item.isItemReturned() && ticketItem.getId() != null && ticketItem.getId().equals(item.getVoidedItemId())) {
				returned += Math.abs(item.getQuantity());
			}
		}
		return returned + Math.abs(quantity) <= ticketItem.getQuantity();
	}

	/**
	 * Takes the quantity off the item and adds a voided copy of it, linked back through
	 * voidedItemId, that the save books as a void (kitchen, stock). An item voided whole leaves
	 * the ticket.
	 */
	public void voidItem(Context context, TicketItem ticketItem, String reason, boolean wasted, double quantity) {
		TicketItem voidedItem = ticketItem.cloneAsNew(true);
		voidedItem.setInventoryAdjustQty(0.0);
		voidedItem.markVoided(reason, wasted, quantity, false);
		voidedItem.setVoidedItemId(ticketItem.getId());

		double remaining = ticketItem.getQuantity() - Math.abs(quantity);
		if (remaining <= 0) {
			getTicketItems().remove(ticketItem);
		}
		else {
			ticketItem.setQuantity(remaining);
		}
		addToticketItems(voidedItem);
		calculatePrice();
	}

	public boolean isPrintedToKitchen() {
		for (TicketItem ticketItem : getTicketItems()) {
			if (ticketItem.isPrintedToKitchen()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the kitchen has bumped or dispatched every item it was sent.
	 */
	public boolean isBumpedOrDispatched() {
		boolean sent = false;
		for (TicketItem ticketItem : getTicketItems()) {
			if (!ticketItem.isPrintedToKitchen()) {
				continue;
			}
			sent = true;
			KitchenStatus status = ticketItem.getKitchenStatusValue();
			if (status != KitchenStatus.BUMP && status != KitchenStatus.DISPATCHED) {
				return false;
			}
		}
		return sent;
	}

	/**
	 * The given items (all of the ticket's when null) that still have to go to the kitchen.
	 */
	public List<TicketItem> getKitchenPrintableItems(List<TicketItem> items) {
		List<TicketItem> printableItems = new ArrayList<>();
		for (TicketItem ticketItem : items == null ? getTicketItems() : items) {
			if (ticketItem.isShouldPrintToKitchen() && !ticketItem.isPrintedToKitchen() && !ticketItem.isVoided()) {
				printableItems.add(ticketItem);
			}
		}
		return printableItems;
	}

	public boolean needsKitchenPrint(List<TicketItem> items) {
		return !getKitchenPrintableItems(items).isEmpty();
	}

	/**
	 * A deep copy, for editing without touching the original.
	 */
	public Ticket clone(Ticket ticket) {
		return (Ticket) SerializationUtils.clone(ticket);
	}

	/**
	 * Takes from the stored copy of this ticket what the incoming one does not carry: the
	 * gratuity row (so it is updated, not added again) and the stored version.
	 */
	public void mergeTicket(Ticket ticketInDb) {
		Gratuity gratuityInDb = ticketInDb.getGratuity();
		if (gratuity != null && gratuityInDb != null && gratuity.getId() == null) {
			gratuity.setId(gratuityInDb.getId());
		}
		setVersion(Math.max(getVersion(), ticketInDb.getVersion()));
	}

	/**
	 * Works out the ticket's figures; see the class comment. Until the ticket is saved, whether
	 * prices include tax follows the store setting, and the items follow the ticket.
	 */
	public void calculatePrice() {
		if (StringUtils.isEmpty(getId())) {
			setTaxIncluded(OroApplication.getInstance().isPriceIncludesTax());
		}

		double subtotal = 0;
		double subtotalWithVoidItems = 0;
		double itemDiscount = 0;
		for (TicketItem ticketItem : getTicketItems()) {
			ticketItem.setTicket(this);
			ticketItem.setTaxIncluded(isTaxIncluded());
			ticketItem.calculatePrice();
			subtotalWithVoidItems += ticketItem.getSubtotalAmount();
			if (ticketItem.isVoided()) {
				continue;
			}
			subtotal += ticketItem.getSubtotalAmount();
			itemDiscount += ticketItem.getDiscountAmount();
		}
		this.subtotalAmount = NumberUtil.round(subtotal);
		this.subtotalAmountWithVoidItems = NumberUtil.round(subtotalWithVoidItems);
		this.itemDiscountAmount = NumberUtil.round(itemDiscount);

		double remaining = getSubtotalAmount() - getItemDiscountAmount();
		double ticketDiscount = 0;
		for (TicketDiscount discount : getDiscounts()) {
			discount.setTicket(this);
			double amount = NumberUtil.round(calculateDiscountAmount(discount, remaining));
			discount.setTotalDiscountAmount(amount);
			ticketDiscount += amount;
			remaining -= amount;
		}
		this.ticketDiscountAmount = NumberUtil.round(ticketDiscount);
		buildDiscounts();

		double tax = 0;
		double serviceCharge = 0;
		for (TicketItem ticketItem : getTicketItems()) {
			if (ticketItem.isVoided()) {
				continue;
			}
			if (!getDiscounts().isEmpty()) {
				ticketItem.calculateAdjustedPrice();
			}
			tax += ticketItem.getAdjustedTax();
			serviceCharge += ticketItem.getServiceCharge();
		}
		this.discountAmount = NumberUtil.round(getItemDiscountAmount() + getTicketDiscountAmount());
		this.taxAmount = NumberUtil.round(tax);
		this.serviceCharge = NumberUtil.round(serviceCharge);

		double total = getSubtotalAmount() - getDiscountAmount() + getServiceCharge() + getDeliveryCharge() + getFeeAmount();
		if (!isTaxIncluded()) {
			total += getTaxAmount();
		}
		this.totalAmount = NumberUtil.round(total);
		this.dueAmount = NumberUtil.round(getTotalAmount() + getGratuityAmount() - getPaidAmount());
	}

	public boolean equals(Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof Ticket)) return false;
		else {
			Ticket ticket = (Ticket) obj;
			if (null == this.getId() || null == ticket.getId()) return (this == obj);
			else return (this.getId().equals(ticket.getId()));
		}
	}

	public int hashCode() {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo(Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString() {
		return super.toString();
	}
}
