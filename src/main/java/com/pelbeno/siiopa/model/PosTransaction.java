/*
 * Stores one money movement with its amounts, owner ids, card details and state flags as ORMLite
 * columns, plus a string property map kept as JSON in the extraProperties column. Amount getters
 * read unset values as 0.0 and flag getters read them as false. The map is parsed from
 * extraProperties with Gson on first read and turned back into text by addProperty, a non-null
 * setProperties and getExtraProperties, so getExtraProperties always returns text matching the
 * loaded map. Payment type text comes from paymentType or, failing that, classType, and is mapped
 * onto PaymentType. Identity rests on the id.
 */
package com.pelbeno.siiopa.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.AbstractModel;
import com.pelbeno.siiopa.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment or other money movement of a ticket or drawer. All kinds live in this one table and
 * are told apart by classType (CASH, CREDIT_CARD, REFUND, ...), which the subclasses set
 * (ServiceUtils.updatePosTransactionUsingClassType). transactionType is CREDIT for money in and
 * DEBIT for money out.
 */
public class PosTransaction extends AbstractModel implements Comparable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static String REF = "PosTransaction";
	public static String PROP_ID = "id";
	public static String PROP_CLASS_TYPE = "classType";
	public static String PROP_TRANSACTION_TYPE = "transactionType";
	public static String PROP_PAYMENT_TYPE = "paymentType";
	public static String PROP_TRANSACTION_TIME = "transactionTime";
	public static String PROP_AMOUNT = "amount";
	public static String PROP_TENDER_AMOUNT = "tenderAmount";
	public static String PROP_TIPS_AMOUNT = "tipsAmount";
	public static String PROP_TAX_AMOUNT = "taxAmount";
	public static String PROP_CHANGE_AMOUNT = "changeAmount";
	public static String PROP_TOLERANCE_AMOUNT = "toleranceAmount";
	public static String PROP_TICKET_ID = "ticketId";
	public static String PROP_TERMINAL_ID = "terminalId";
	public static String PROP_USER_ID = "userId";
	public static String PROP_SERVER_ID = "serverId";
	public static String PROP_CUSTOMER_ID = "customerId";
	public static String PROP_CASH_DRAWER_ID = "cashDrawerId";
	public static String PROP_OUTLET_ID = "outletId";
	public static String PROP_STORE_SESSION_ID = "storeSessionId";
	public static String PROP_GLOBAL_ID = "globalId";
	public static String PROP_VOIDED = "voided";
	public static String PROP_REFUNDED = "refunded";
	public static String PROP_AUTHORIZABLE = "authorizable";
	public static String PROP_CAPTURED = "captured";
	public static String PROP_MARKED_CAPTURED = "markedCaptured";
	public static String PROP_CARD_TYPE = "cardType";
	public static String PROP_CARD_NUMBER = "cardNumber";
	public static String PROP_CARD_HOLDER_NAME = "cardHolderName";
	public static String PROP_CARD_EXP_MONTH = "cardExpMonth";
	public static String PROP_CARD_EXP_YEAR = "cardExpYear";
	public static String PROP_CARD_READER = "cardReader";
	public static String PROP_CARD_TRANSACTION_ID = "cardTransactionId";
	public static String PROP_CARD_AUTH_CODE = "cardAuthCode";
	public static String PROP_CARD_MERCHANT_GATEWAY = "cardMerchantGateway";
	public static String PROP_GIFT_CERT_NUMBER = "giftCertNumber";
	public static String PROP_CUSTOM_PAYMENT_NAME = "customPaymentName";
	public static String PROP_CUSTOM_PAYMENT_REF = "customPaymentRef";
	public static String PROP_CUSTOM_PAYMENT_FIELD_NAME = "customPaymentFieldName";
	public static String PROP_EXTRA_PROPERTIES = "extraProperties";


	// constructors
	public PosTransaction () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public PosTransaction (java.lang.String id) {
		// Only the id is set; every other field stays null and reads through the getters'
		// defaults.
		this.setId(id);
		initialize();
	}

	/**
	 * Empty hook that both constructors run last; a subclass can override it to set defaults.
	 */
	protected void initialize () {}


	/**
	 * Hash cache; Integer.MIN_VALUE means not computed yet, and setId resets it.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.lang.String classType;
	@DatabaseField
	private java.lang.String transactionType;
	@DatabaseField
	private java.lang.String paymentType;
	@DatabaseField
	private java.util.Date transactionTime;
	@DatabaseField
	private java.lang.Double amount;
	@DatabaseField
	private java.lang.Double tenderAmount;
	@DatabaseField
	private java.lang.Double tipsAmount;
	@DatabaseField
	private java.lang.Double taxAmount;
	@DatabaseField
	private java.lang.Double changeAmount;
	@DatabaseField
	private java.lang.Double toleranceAmount;
	/**
	 * Filled by setTicket from the ticket's id as well as by this setter.
	 */
	@DatabaseField
	private java.lang.String ticketId;
	@DatabaseField
	private java.lang.Integer terminalId;
	@DatabaseField
	private java.lang.String userId;
	@DatabaseField
	private java.lang.String serverId;
	@DatabaseField
	private java.lang.String customerId;
	@DatabaseField
	private java.lang.String cashDrawerId;
	@DatabaseField
	private java.lang.String outletId;
	@DatabaseField
	private java.lang.String storeSessionId;
	@DatabaseField
	private java.lang.String globalId;
	@DatabaseField
	private java.lang.Boolean voided;
	@DatabaseField
	private java.lang.Boolean refunded;
	@DatabaseField
	private java.lang.Boolean authorizable;
	@DatabaseField
	private java.lang.Boolean captured;
	@DatabaseField
	private java.lang.Boolean markedCaptured;
	@DatabaseField
	private java.lang.String cardType;
	@DatabaseField
	private java.lang.String cardNumber;
	@DatabaseField
	private java.lang.String cardHolderName;
	@DatabaseField
	private java.lang.String cardExpMonth;
	@DatabaseField
	private java.lang.String cardExpYear;
	@DatabaseField
	private java.lang.String cardReader;
	@DatabaseField
	private java.lang.String cardTransactionId;
	@DatabaseField
	private java.lang.String cardAuthCode;
	@DatabaseField
	private java.lang.String cardMerchantGateway;
	@DatabaseField
	private java.lang.String giftCertNumber;
	@DatabaseField
	private java.lang.String customPaymentName;
	@DatabaseField
	private java.lang.String customPaymentRef;
	@DatabaseField
	private java.lang.String customPaymentFieldName;
	@DatabaseField
	private java.lang.String extraProperties;
	// not stored in this table
	private transient java.lang.String cardCVV;
	private transient java.lang.String cardTrack;
	/**
	 * Parsed form of extraProperties; null means not loaded yet or no properties. Not annotated,
	 * so not a column of its own.
	 */
	private java.util.Map<String, String> properties;
	/**
	 * Held object only; the ticket id is what is stored.
	 */
	private Ticket ticket;


	/**
	 * Return the unique identifier of this class
	 */
	public java.lang.String getId () {
		return id;
	}

	/**
	 * Set the unique identifier of this class
	 * @param id the new ID
	 */
	public void setId (java.lang.String id) {
		this.id = id;
		this.hashCode = Integer.MIN_VALUE;
	}

	public java.lang.String getClassType () {
		return classType;
	}

	public void setClassType (java.lang.String classType) {
		this.classType = classType;
	}

	public java.lang.String getTransactionType () {
		return transactionType;
	}

	public void setTransactionType (java.lang.String transactionType) {
		this.transactionType = transactionType;
	}

	public java.lang.String getPaymentType () {
		return paymentType;
	}

	public void setPaymentType (java.lang.String paymentType) {
		// Free text; getPaymentTypeString prefers it over the class-type mapping.
		this.paymentType = paymentType;
	}

	public java.util.Date getTransactionTime () {
		return transactionTime;
	}

	public void setTransactionTime (java.util.Date transactionTime) {
		this.transactionTime = transactionTime;
	}

	public java.lang.Double getAmount () {
		// Unset amounts read as 0.0, here and in the tender, tips, tax, change and tolerance
		// getters, so sums over transactions need no null checks.
		return amount == null ? Double.valueOf(0.0) : amount;
	}

	public void setAmount (java.lang.Double amount) {
		this.amount = amount;
	}

	public java.lang.Double getTenderAmount () {
		return tenderAmount == null ? Double.valueOf(0.0) : tenderAmount;
	}

	public void setTenderAmount (java.lang.Double tenderAmount) {
		this.tenderAmount = tenderAmount;
	}

	public java.lang.Double getTipsAmount () {
		return tipsAmount == null ? Double.valueOf(0.0) : tipsAmount;
	}

	public void setTipsAmount (java.lang.Double tipsAmount) {
		this.tipsAmount = tipsAmount;
	}

	public java.lang.Double getTaxAmount () {
		return taxAmount == null ? Double.valueOf(0.0) : taxAmount;
	}

	public void setTaxAmount (java.lang.Double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public java.lang.Double getChangeAmount () {
		return changeAmount == null ? Double.valueOf(0.0) : changeAmount;
	}

	public void setChangeAmount (java.lang.Double changeAmount) {
		this.changeAmount = changeAmount;
	}

	public java.lang.Double getToleranceAmount () {
		return toleranceAmount == null ? Double.valueOf(0.0) : toleranceAmount;
	}

	public void setToleranceAmount (java.lang.Double toleranceAmount) {
		this.toleranceAmount = toleranceAmount;
	}

	public java.lang.String getTicketId () {
		return ticketId;
	}

	public void setTicketId (java.lang.String ticketId) {
		this.ticketId = ticketId;
	}

	public java.lang.Integer getTerminalId () {
		return terminalId;
	}

	public void setTerminalId (java.lang.Integer terminalId) {
		this.terminalId = terminalId;
	}

	public java.lang.String getUserId () {
		return userId;
	}

	public void setUserId (java.lang.String userId) {
		this.userId = userId;
	}

	public java.lang.String getServerId () {
		return serverId;
	}

	public void setServerId (java.lang.String serverId) {
		this.serverId = serverId;
	}

	public java.lang.String getCustomerId () {
		return customerId;
	}

	public void setCustomerId (java.lang.String customerId) {
		this.customerId = customerId;
	}

	public java.lang.String getCashDrawerId () {
		return cashDrawerId;
	}

	public void setCashDrawerId (java.lang.String cashDrawerId) {
		this.cashDrawerId = cashDrawerId;
	}

	public java.lang.String getOutletId () {
		return outletId;
	}

	public void setOutletId (java.lang.String outletId) {
		this.outletId = outletId;
	}

	public java.lang.String getStoreSessionId () {
		return storeSessionId;
	}

	public void setStoreSessionId (java.lang.String storeSessionId) {
		this.storeSessionId = storeSessionId;
	}

	public java.lang.String getGlobalId () {
		return globalId;
	}

	public void setGlobalId (java.lang.String globalId) {
		this.globalId = globalId;
	}

	public java.lang.Boolean isVoided () {
		// Unset flags read as false; the same holds for refunded, authorizable, captured and
		// markedCaptured.
		return voided == null ? Boolean.FALSE : voided;
	}

	public void setVoided (java.lang.Boolean voided) {
		this.voided = voided;
	}

	public java.lang.Boolean isRefunded () {
		return refunded == null ? Boolean.FALSE : refunded;
	}

	public void setRefunded (java.lang.Boolean refunded) {
		this.refunded = refunded;
	}

	public java.lang.Boolean isAuthorizable () {
		return authorizable == null ? Boolean.FALSE : authorizable;
	}

	public void setAuthorizable (java.lang.Boolean authorizable) {
		this.authorizable = authorizable;
	}

	public java.lang.Boolean isCaptured () {
		return captured == null ? Boolean.FALSE : captured;
	}

	public void setCaptured (java.lang.Boolean captured) {
		this.captured = captured;
	}

	public java.lang.Boolean isMarkedCaptured () {
		return markedCaptured == null ? Boolean.FALSE : markedCaptured;
	}

	public void setMarkedCaptured (java.lang.Boolean markedCaptured) {
		this.markedCaptured = markedCaptured;
	}

	public java.lang.String getCardType () {
		return cardType;
	}

	public void setCardType (java.lang.String cardType) {
		this.cardType = cardType;
	}

	public java.lang.String getCardNumber () {
		return cardNumber;
	}

	public void setCardNumber (java.lang.String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public java.lang.String getCardHolderName () {
		return cardHolderName;
	}

	public void setCardHolderName (java.lang.String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public java.lang.String getCardExpMonth () {
		return cardExpMonth;
	}

	public void setCardExpMonth (java.lang.String cardExpMonth) {
		this.cardExpMonth = cardExpMonth;
	}

	public java.lang.String getCardExpYear () {
		return cardExpYear;
	}

	public void setCardExpYear (java.lang.String cardExpYear) {
		this.cardExpYear = cardExpYear;
	}

	public java.lang.String getCardCVV () {
		return cardCVV;
	}

	public void setCardCVV (java.lang.String cardCVV) {
		this.cardCVV = cardCVV;
	}

	public java.lang.String getCardTrack () {
		return cardTrack;
	}

	public void setCardTrack (java.lang.String cardTrack) {
		this.cardTrack = cardTrack;
	}

	public java.lang.String getCardReader () {
		return cardReader;
	}

	public void setCardReader (java.lang.String cardReader) {
		this.cardReader = cardReader;
	}

	public java.lang.String getCardTransactionId () {
		return cardTransactionId;
	}

	public void setCardTransactionId (java.lang.String cardTransactionId) {
		this.cardTransactionId = cardTransactionId;
	}

	public java.lang.String getCardAuthCode () {
		return cardAuthCode;
	}

	public void setCardAuthCode (java.lang.String cardAuthCode) {
		this.cardAuthCode = cardAuthCode;
	}

	public java.lang.String getCardMerchantGateway () {
		return cardMerchantGateway;
	}

	public void setCardMerchantGateway (java.lang.String cardMerchantGateway) {
		this.cardMerchantGateway = cardMerchantGateway;
	}

	public java.lang.String getGiftCertNumber () {
		return giftCertNumber;
	}

	public void setGiftCertNumber (java.lang.String giftCertNumber) {
		this.giftCertNumber = giftCertNumber;
	}

	public java.lang.String getCustomPaymentName () {
		return customPaymentName;
	}

	public void setCustomPaymentName (java.lang.String customPaymentName) {
		this.customPaymentName = customPaymentName;
	}

	public java.lang.String getCustomPaymentRef () {
		return customPaymentRef;
	}

	public void setCustomPaymentRef (java.lang.String customPaymentRef) {
		this.customPaymentRef = customPaymentRef;
	}

	public java.lang.String getCustomPaymentFieldName () {
		return customPaymentFieldName;
	}

	public void setCustomPaymentFieldName (java.lang.String customPaymentFieldName) {
		this.customPaymentFieldName = customPaymentFieldName;
	}

	/**
	 * Key of the property that lists the gift card loads paid by this transaction.
	 */
	public static final String PROP_GIFT_CARD_BALANCE_ADD_INFO = "GIFT_CARD_BALANCE_ADD_INFO";

	public Ticket getTicket () {
		return ticket;
	}

	/**
	 * A ticket also sets the ticket id. Null only drops the object (as done before Gson writes the
	 * transaction), so the ticket id stays.
	 */
	public void setTicket (Ticket ticket) {
		this.ticket = ticket;
		if (ticket != null) setTicketId(ticket.getId());
	}

	public void setTerminal (Terminal terminal) {
		// Only the terminal's id is kept and null clears it; setUser, setServer and setCashDrawer
		// work the same way.
		setTerminalId(terminal == null ? null : terminal.getId());
	}

	public void setUser (User user) {
		setUserId(user == null ? null : user.getId());
	}

	public void setServer (User server) {
		setServerId(server == null ? null : server.getId());
	}

	public void setCashDrawer (CashDrawer cashDrawer) {
		setCashDrawerId(cashDrawer == null ? null : cashDrawer.getId());
	}

	/**
	 * Card payments are the credit and debit card transactions.
	 */
	public boolean isCard () {
		// Compares classType, not paymentType, so a card transaction carrying some other payment
		// type text still counts as a card.
		return "CREDIT_CARD".equals(getClassType()) || "DEBIT_CARD".equals(getClassType());
	}

	/**
	 * The stored payment type text; when none was stored, the display text of the payment type
	 * that the class type stands for (CASH gives "CASH", CREDIT_CARD gives "CREDIT CARD", ...),
	 * or the class type itself.
	 */
	public java.lang.String getPaymentTypeString () {
		// A stored payment type wins even when it disagrees with the class type.
		if (StringUtils.isNotEmpty(getPaymentType())) return getPaymentType();
		java.lang.String classType = getClassType();
		if ("CASH".equals(classType)) return PaymentType.CASH.toString();
		if ("CREDIT_CARD".equals(classType)) return PaymentType.CREDIT_CARD.toString();
		if ("DEBIT_CARD".equals(classType)) return PaymentType.DEBIT_CARD.toString();
		// The class type is GIFT_CERT while the enum constant is GIFT_CERTIFICATE, hence the
		// explicit mapping: with no stored type, GIFT_CERT yields "GIFT CERTIFICATE".
		if ("GIFT_CERT".equals(classType)) return PaymentType.GIFT_CERTIFICATE.toString();
		// Any other class type, such as REFUND, is returned unchanged; with no class type either,
		// the result is the empty string, never null.
		return classType == null ? "" : classType;
	}

	/**
	 * The PaymentType whose display text or name is the payment type string; null for other
	 * payments (custom, customer account, ...).
	 */
	public PaymentType getPaymentTypeObj () {
		java.lang.String type = getPaymentTypeString();
		for (PaymentType paymentType : PaymentType.values()) {
			// Matches either form, so a stored "CREDIT CARD" and a stored "CREDIT_CARD" both give
			// CREDIT_CARD; a stored "GIFT_CERT" matches neither form of any constant and gives
			// null.
			if (paymentType.getDisplayString().equals(type) || paymentType.name().equals(type)) return paymentType;
		}
		return null;
	}

	/**
	 * Properties such as card processor replies and refund bookkeeping. Read from the stored
	 * extraProperties JSON when not yet loaded; null when there are none.
	 */
	public java.util.Map<String, String> getProperties () {
		// Parses once per loaded map; malformed JSON makes Gson throw JsonSyntaxException and
		// leaves the map unloaded.
		if (properties == null && StringUtils.isNotEmpty(extraProperties)) {
			properties = new Gson().fromJson(extraProperties, new TypeToken<java.util.Map<String, String>>() {}.getType());
		}
		// The returned map is the live one: edits made through it reach extraProperties only when
		// getExtraProperties, addProperty or setProperties next rebuilds the text.
		return properties;
	}

	/**
	 * Null only drops the loaded map; the stored extraProperties stay and are read again later.
	 */
	public void setProperties (java.util.Map<String, String> properties) {
		this.properties = properties;
		// The map is kept by reference and turned into text right away; later edits to it are
		// picked up by the next rebuild, and an empty map stores null as the text.
		if (properties != null) buildExtraProperties();
	}

	public java.lang.String getProperty (java.lang.String key) {
		java.util.Map<String, String> map = getProperties();
		// Null both when there are no properties and when the key is missing.
		return map == null ? null : map.get(key);
	}

	public java.lang.String getProperty (java.lang.String key, java.lang.String defaultValue) {
		java.lang.String value = getProperty(key);
		// A key held with a null value also yields the default.
		return value == null ? defaultValue : value;
	}

	/**
	 * Puts the value and writes the properties back to extraProperties at once.
	 */
	public void addProperty (java.lang.String key, java.lang.String value) {
		// Calls getProperties first so stored JSON is loaded before the put; starting from a fresh
		// map here would drop the stored properties at the next rebuild.
		if (getProperties() == null) properties = new java.util.HashMap<String, String>();
		// Replaces any earlier value for the key.
		properties.put(key, value);
		buildExtraProperties();
	}

	public void addExtraProperty (java.lang.String key, java.lang.String value) {
		addProperty(key, value);
	}

	/**
	 * Records that this payment loaded amount onto gift card giftCardNo for the ticket item, as one
	 * more entry of the JSON array kept under PROP_GIFT_CARD_BALANCE_ADD_INFO.
	 */
	public void addGiftCardBalanceAddInfo (java.lang.String ticketItemId, java.lang.String giftCardNo, double amount) throws JSONException {
		// Each call reads the current array text, appends one object and stores the whole array
		// again: the first call stores a one-element array, and a second call with another ticket
		// item makes it two. Entries are never merged, so calling twice for the same item and card
		// records the load twice.
		java.lang.String info = getProperty(PROP_GIFT_CARD_BALANCE_ADD_INFO);
		// Text that is not a JSON array makes the constructor throw JSONException before anything
		// is changed.
		JSONArray entries = StringUtils.isEmpty(info) ? new JSONArray() : new JSONArray(info);
		JSONObject entry = new JSONObject();
		entry.put("ticketItemId", ticketItemId);
		entry.put("giftCardNo", giftCardNo);
		entry.put("amount", amount);
		entries.put(entry);
		// Goes through addProperty, so extraProperties is rewritten with the grown array at once.
		addProperty(PROP_GIFT_CARD_BALANCE_ADD_INFO, entries.toString());
	}

	/**
	 * The JSON of the loaded properties, written into extraProperties first so the stored column
	 * matches them.
	 */
	public java.lang.String getExtraProperties () {
		// Rebuilt on every call while a map is loaded, so edits made directly to the map returned
		// by getProperties show up here.
		if (properties != null) buildExtraProperties();
		return extraProperties;
	}

	private void buildExtraProperties () {
		// An empty map becomes null rather than "{}". This needs a loaded map: every caller checks
		// properties first, since a null map would throw here.
		extraProperties = properties.isEmpty() ? null : new Gson().toJson(properties);
	}

	/**
	 * The loaded properties are dropped and read again from the new text.
	 */
	public void setExtraProperties (java.lang.String extraProperties) {
		this.extraProperties = extraProperties;
		// Dropping the map makes the next getProperties parse the new text; without it,
		// getExtraProperties would write the old map back over this text.
		this.properties = null;
	}



	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.PosTransaction)) return false;
		else {
			com.pelbeno.siiopa.model.PosTransaction posTransaction = (com.pelbeno.siiopa.model.PosTransaction) obj;
			// Transactions without an id equal only themselves; otherwise equal ids mean equal
			// transactions.
			if (null == this.getId() || null == posTransaction.getId()) return (this == obj);
			else return (this.getId().equals(posTransaction.getId()));
		}
	}

	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// With no id the base hash is returned without caching.
			if (null == this.getId()) return super.hashCode();
			else {
				// Id "1" hashes to 49, so the text hashed is the class name followed by ":49"; the
				// result is cached.
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	public int compareTo (Object obj) {
		// Orders by hashCode rather than by time or amount; equal ids compare as 0.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}

	public String toString () {
		return super.toString();
	}

}
