/*
 * Holds the stored state of one cash drawer session. That state is an id-keyed row of times,
 * terminal, user, outlet and session references, plus many separate counts and money totals that
 * ORMLite maps to columns through @DatabaseField. Numeric getters report a null column as zero, so
 * callers can add totals without null checks; string and date getters pass null through. Three
 * in-memory collections are not mapped as columns and are created lazily by their add helpers.
 * Identity rests on the id: equals compares ids, hashCode caches a hash built from the runtime
 * class name and the id, setId clears that cache, and compareTo orders by those hashes.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.CashBreakdown;
import com.pelbeno.siiopa.model.PosTransaction;

import java.util.List;
import java.util.Map;

/**
 * Abstract base for the CashDrawer model. Since equals accepts only CashDrawer instances, equality
 * is meant between concrete drawers. It implements the raw Comparable type, so compareTo receives
 * a plain Object and must be given another drawer or anything with a hashCode.
 */
public abstract class BaseCashDrawer extends AbstractModel implements Comparable, java.io.Serializable {

	/**
	 * Each PROP_ constant holds the name of one field below as a string, so code can name a
	 * property without a bare literal; REF holds "CashDrawer". The constants are static but not
	 * final, so reassigning one changes it for every reader in the process.
	 */
	public static String REF = "CashDrawer";
	public static String PROP_TOTAL_DISCOUNT_GUEST = "totalDiscountGuest";
	public static String PROP_GIFT_CERT_RETURN_AMOUNT = "giftCertReturnAmount";
	public static String PROP_TIPS_DIFFERENTIAL = "tipsDifferential";
	public static String PROP_TOTAL_REVENUE = "totalRevenue";
	public static String PROP_TERMINAL_ID = "terminalId";
	public static String PROP_CUSTOM_PAYMENT_AMOUNT = "customPaymentAmount";
	public static String PROP_DRAWER_ACCOUNTABLE = "drawerAccountable";
	public static String PROP_TOTAL_DISCOUNT_PARTY_SIZE = "totalDiscountPartySize";
	public static String PROP_START_TIME = "startTime";
	public static String PROP_BEGIN_CASH = "beginCash";
	public static String PROP_CUSTOMER_PAYMENT_COUNT = "customerPaymentCount";
	public static String PROP_DEBIT_CARD_RECEIPT_AMOUNT = "debitCardReceiptAmount";
	public static String PROP_TOTAL_DISCOUNT_AMOUNT = "totalDiscountAmount";
	public static String PROP_REFUND_AMOUNT = "refundAmount";
	public static String PROP_TYPE = "type";
	public static String PROP_CREDIT_CARD_RECEIPT_COUNT = "creditCardReceiptCount";
	public static String PROP_DEBIT_CARD_RECEIPT_COUNT = "debitCardReceiptCount";
	public static String PROP_CASH_TO_DEPOSIT = "cashToDeposit";
	public static String PROP_GROSS_RECEIPTS = "grossReceipts";
	public static String PROP_ASSIGNED_BY_USER_ID = "assignedByUserId";
	public static String PROP_TIPS_PAID = "tipsPaid";
	public static String PROP_CASH_RECEIPT_AMOUNT = "cashReceiptAmount";
	public static String PROP_CASH_TIPS = "cashTips";
	public static String PROP_ID = "id";
	public static String PROP_NET_SALES = "netSales";
	public static String PROP_DRAWER_BLEED_AMOUNT = "drawerBleedAmount";
	public static String PROP_CUSTOM_PAYMENT_COUNT = "customPaymentCount";
	public static String PROP_CASH_TAX = "cashTax";
	public static String PROP_CLOSED_BY_USER_ID = "closedByUserId";
	public static String PROP_TOTAL_DISCOUNT_RATIO = "totalDiscountRatio";
	public static String PROP_TOTAL_DISCOUNT_COUNT = "totalDiscountCount";
	public static String PROP_PAY_OUT_COUNT = "payOutCount";
	public static String PROP_CUSTOMER_PAYMENT_AMOUNT = "customerPaymentAmount";
	public static String PROP_CASH_RECEIPT_COUNT = "cashReceiptCount";
	public static String PROP_RECEIPT_DIFFERENTIAL = "receiptDifferential";
	public static String PROP_TOTAL_DISCOUNT_CHECK_SIZE = "totalDiscountCheckSize";
	public static String PROP_CASH_BACK = "cashBack";
	public static String PROP_GIFT_CERT_CHANGE_AMOUNT = "giftCertChangeAmount";
	public static String PROP_TOTAL_DISCOUNT_SALES = "totalDiscountSales";
	public static String PROP_CHARGED_TIPS = "chargedTips";
	public static String PROP_REG = "reg";
	public static String PROP_TOTAL_DISCOUNT_PERCENTAGE = "totalDiscountPercentage";
	public static String PROP_ASSIGNED_USER_ID = "assignedUserId";
	public static String PROP_GIFT_CERT_RETURN_COUNT = "giftCertReturnCount";
	/**
	 * The constant name and its value differ here: PROP_STORE_OPERATION_DATA holds
	 * "storeSessionId", the name of the storeSessionId field. Match it by value when pairing
	 * constants with fields.
	 */
	public static String PROP_STORE_OPERATION_DATA = "storeSessionId";
	public static String PROP_REPORT_TIME = "reportTime";
	public static String PROP_TOTAL_VOID = "totalVoid";
	public static String PROP_PAY_OUT_AMOUNT = "payOutAmount";
	public static String PROP_DRAWER_BLEED_COUNT = "drawerBleedCount";
	public static String PROP_CREDIT_CARD_RECEIPT_AMOUNT = "creditCardReceiptAmount";
	public static String PROP_REFUND_RECEIPT_COUNT = "refundReceiptCount";
	public static String PROP_TOTAL_VOID_WST = "totalVoidWst";
	public static String PROP_SALES_DELIVERY_CHARGE = "salesDeliveryCharge";
	public static String PROP_SALES_TAX = "salesTax";
	public static String PROP_TICKET_COUNT = "ticketCount";
	public static String PROP_VARIANCE = "variance";
	public static String PROP_DECLARED_TIPS = "declaredTips";


	// constructors
	public BaseCashDrawer () {
		// ORMLite needs a no-argument constructor to build instances when it reads rows. That path
		// still runs the initialize hook, but leaves the id null until ORMLite fills the field.
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseCashDrawer (java.lang.String id) {
		// The id is set before initialize runs, so an overriding initialize can already read
		// getId(). Going through setId also resets the cached hash.
		this.setId(id);
		initialize();
	}

	/**
	 * Empty hook that subclasses may override. Because it is called from these constructors, an
	 * override runs before the subclass's own field initializers and constructor body, so it must
	 * not depend on them.
	 */
	protected void initialize () {}



	/**
	 * Cache for hashCode, where Integer.MIN_VALUE means not yet computed. hashCode fills it only
	 * once an id exists, and setId puts it back to MIN_VALUE. A computed hash that happens to
	 * equal MIN_VALUE is simply recomputed on each call.
	 */
	private int hashCode = java.lang.Integer.MIN_VALUE;

	// primary key
	@DatabaseField(id = true)
	private java.lang.String id;

	// fields
	@DatabaseField
	private java.util.Date startTime;
	@DatabaseField
	private java.util.Date reportTime;
	/**
	 * getType reports 0 when this column is null, so to callers a stored null and a stored 0 look
	 * the same.
	 */
	@DatabaseField
	private java.lang.Integer type;
	@DatabaseField
	private java.lang.String reg;
	@DatabaseField
	private java.lang.Integer ticketCount;
	/**
	 * Money values are boxed Doubles, so each column can hold null; every Double getter maps null
	 * to 0.0. Binary floating point makes sums inexact: 0.1 + 0.2 gives 0.30000000000000004.
	 * Totals built from these fields may therefore need rounding before they are shown or
	 * compared.
	 */
	@DatabaseField
	private java.lang.Double beginCash;
	@DatabaseField
	private java.lang.Double netSales;
	@DatabaseField
	private java.lang.Double salesTax;
	@DatabaseField
	private java.lang.Double cashTax;
	@DatabaseField
	private java.lang.Double totalRevenue;
	@DatabaseField
	private java.lang.Double grossReceipts;
	@DatabaseField
	private java.lang.Integer giftCertReturnCount;
	@DatabaseField
	private java.lang.Double giftCertReturnAmount;
	@DatabaseField
	private java.lang.Double giftCertChangeAmount;
	/**
	 * Each count and its matching amount are separate fields with separate setters, and nothing
	 * here keeps them in step. Code that records a cash receipt has to raise both cashReceiptCount
	 * and cashReceiptAmount itself.
	 */
	@DatabaseField
	private java.lang.Integer cashReceiptCount;
	@DatabaseField
	private java.lang.Double cashReceiptAmount;
	@DatabaseField
	private java.lang.Integer customPaymentCount;
	@DatabaseField
	private java.lang.Double customPaymentAmount;
	@DatabaseField
	private java.lang.Integer creditCardReceiptCount;
	@DatabaseField
	private java.lang.Double creditCardReceiptAmount;
	@DatabaseField
	private java.lang.Integer debitCardReceiptCount;
	@DatabaseField
	private java.lang.Double debitCardReceiptAmount;
	@DatabaseField
	private java.lang.Integer refundReceiptCount;
	@DatabaseField
	private java.lang.Double refundAmount;
	/**
	 * receiptDifferential and tipsDifferential are plain stored values; nothing in this class
	 * computes them from the receipt or tip totals.
	 */
	@DatabaseField
	private java.lang.Double receiptDifferential;
	@DatabaseField
	private java.lang.Double cashBack;
	@DatabaseField
	private java.lang.Double cashTips;
	@DatabaseField
	private java.lang.Double chargedTips;
	@DatabaseField
	private java.lang.Double tipsPaid;
	@DatabaseField
	private java.lang.Double tipsDifferential;
	@DatabaseField
	private java.lang.Integer payOutCount;
	@DatabaseField
	private java.lang.Double payOutAmount;
	@DatabaseField
	private java.lang.Integer drawerBleedCount;
	@DatabaseField
	private java.lang.Double drawerBleedAmount;
	/**
	 * drawerAccountable, cashToDeposit and variance are also set from outside. None is derived
	 * here from beginCash, receipts, pay-outs or bleeds, so they show whatever was last stored.
	 */
	@DatabaseField
	private java.lang.Double drawerAccountable;
	@DatabaseField
	private java.lang.Double declaredTips;
	@DatabaseField
	private java.lang.Double cashToDeposit;
	@DatabaseField
	private java.lang.Double variance;
	@DatabaseField
	private java.lang.Double salesDeliveryCharge;
	@DatabaseField
	private java.lang.Integer customerPaymentCount;
	@DatabaseField
	private java.lang.Double customerPaymentAmount;
	@DatabaseField
	private java.lang.Double totalVoidWst;
	@DatabaseField
	private java.lang.Double totalVoid;
	@DatabaseField
	private java.lang.Integer totalDiscountCount;
	@DatabaseField
	private java.lang.Double totalDiscountAmount;
	@DatabaseField
	private java.lang.Double totalDiscountSales;
	@DatabaseField
	private java.lang.Integer totalDiscountGuest;
	@DatabaseField
	private java.lang.Integer totalDiscountPartySize;
	@DatabaseField
	private java.lang.Integer totalDiscountCheckSize;
	/**
	 * totalDiscountPercentage and totalDiscountRatio are stored independently of
	 * totalDiscountCount and totalDiscountAmount; changing those fields does not update them.
	 */
	@DatabaseField
	private java.lang.Double totalDiscountPercentage;
	@DatabaseField
	private java.lang.Double totalDiscountRatio;
	/**
	 * User references are stored as plain id strings, not linked objects. Their getters return
	 * null when unset, unlike the numeric getters.
	 */
	@DatabaseField
	private java.lang.String assignedUserId;
	@DatabaseField
	private java.lang.String assignedByUserId;
	@DatabaseField
	private java.lang.String closedByUserId;
	/**
	 * terminalId is the only identifier whose getter turns null into 0; the string ids below come
	 * back as null.
	 */
	@DatabaseField
	private java.lang.Integer terminalId;
	@DatabaseField
	private java.lang.String outletId;
	@DatabaseField
	private java.lang.String storeSessionId;
	/**
	 * properties is a single string column; any structure inside it is up to the code that reads
	 * and writes it.
	 */
	@DatabaseField
	private java.lang.String properties;
	// collections
	private List<PosTransaction> transactions;
	private Map<String, Double> otherRevenueCategory;
	private List<CashBreakdown> cashBreakdownList;



	/**
	 * Return the unique identifier of this class
	 */
	public java.lang.String getId () {
		// Returns null until an id is set, either through the id constructor, setId, or ORMLite
		// filling the primary key.
		return id;
	}

	/**
	 * Set the unique identifier of this class
	 * @param id the new ID
	 */
	public void setId (java.lang.String id) {
		this.id = id;
		// Clearing the cache makes the next hashCode recompute from the new id. Changing the id of
		// a drawer already held in a HashSet, or used as a HashMap key, leaves it filed under its
		// old hash, so it cannot be found there.
		this.hashCode = Integer.MIN_VALUE;
	}

	public java.util.Date getStartTime () {
		return startTime;
	}

	public void setStartTime (java.util.Date startTime) {
		this.startTime = startTime;
	}

	public java.util.Date getReportTime () {
		return reportTime;
	}

	public void setReportTime (java.util.Date reportTime) {
		this.reportTime = reportTime;
	}

	public java.lang.Integer getType () {
		// A null type comes back as 0; callers cannot tell an unset type from type 0.
		return type==null?Integer.valueOf(0):type;
	}

	public void setType (java.lang.Integer type) {
		this.type = type;
	}

	public java.lang.String getReg () {
		return reg;
	}

	public void setReg (java.lang.String reg) {
		this.reg = reg;
	}

	public java.lang.Integer getTicketCount () {
		return ticketCount==null?Integer.valueOf(0):ticketCount;
	}

	public void setTicketCount (java.lang.Integer ticketCount) {
		this.ticketCount = ticketCount;
	}

	public java.lang.Double getBeginCash () {
		return beginCash==null?Double.valueOf(0.0):beginCash;
	}

	public void setBeginCash (java.lang.Double beginCash) {
		// Setters store exactly what they receive, including null and negative amounts, with no
		// range check. Only the getters apply the null-to-zero rule.
		this.beginCash = beginCash;
	}

	public java.lang.Double getNetSales () {
		return netSales==null?Double.valueOf(0.0):netSales;
	}

	public void setNetSales (java.lang.Double netSales) {
		this.netSales = netSales;
	}

	public java.lang.Double getSalesTax () {
		return salesTax==null?Double.valueOf(0.0):salesTax;
	}

	public void setSalesTax (java.lang.Double salesTax) {
		this.salesTax = salesTax;
	}

	public java.lang.Double getCashTax () {
		return cashTax==null?Double.valueOf(0.0):cashTax;
	}

	public void setCashTax (java.lang.Double cashTax) {
		this.cashTax = cashTax;
	}

	public java.lang.Double getTotalRevenue () {
		return totalRevenue==null?Double.valueOf(0.0):totalRevenue;
	}

	public void setTotalRevenue (java.lang.Double totalRevenue) {
		this.totalRevenue = totalRevenue;
	}

	public java.lang.Double getGrossReceipts () {
		// Each Double getter returns either the stored object or a new Double.valueOf(0.0).
		// Compare results with equals or doubleValue, not ==, which compares references.
		return grossReceipts==null?Double.valueOf(0.0):grossReceipts;
	}

	public void setGrossReceipts (java.lang.Double grossReceipts) {
		this.grossReceipts = grossReceipts;
	}

	public java.lang.Integer getGiftCertReturnCount () {
		return giftCertReturnCount==null?Integer.valueOf(0):giftCertReturnCount;
	}

	public void setGiftCertReturnCount (java.lang.Integer giftCertReturnCount) {
		this.giftCertReturnCount = giftCertReturnCount;
	}

	public java.lang.Double getGiftCertReturnAmount () {
		return giftCertReturnAmount==null?Double.valueOf(0.0):giftCertReturnAmount;
	}

	public void setGiftCertReturnAmount (java.lang.Double giftCertReturnAmount) {
		this.giftCertReturnAmount = giftCertReturnAmount;
	}

	public java.lang.Double getGiftCertChangeAmount () {
		// A null giftCertChangeAmount reads back as 0.0, so sums over many drawers can add it
		// without checking for null.
		return giftCertChangeAmount==null?Double.valueOf(0.0):giftCertChangeAmount;
	}

	public void setGiftCertChangeAmount (java.lang.Double giftCertChangeAmount) {
		this.giftCertChangeAmount = giftCertChangeAmount;
	}

	public java.lang.Integer getCashReceiptCount () {
		return cashReceiptCount==null?Integer.valueOf(0):cashReceiptCount;
	}

	public void setCashReceiptCount (java.lang.Integer cashReceiptCount) {
		this.cashReceiptCount = cashReceiptCount;
	}

	public java.lang.Double getCashReceiptAmount () {
		return cashReceiptAmount==null?Double.valueOf(0.0):cashReceiptAmount;
	}

	public void setCashReceiptAmount (java.lang.Double cashReceiptAmount) {
		this.cashReceiptAmount = cashReceiptAmount;
	}

	public java.lang.Integer getCustomPaymentCount () {
		return customPaymentCount==null?Integer.valueOf(0):customPaymentCount;
	}

	public void setCustomPaymentCount (java.lang.Integer customPaymentCount) {
		this.customPaymentCount = customPaymentCount;
	}

	public java.lang.Double getCustomPaymentAmount () {
		return customPaymentAmount==null?Double.valueOf(0.0):customPaymentAmount;
	}

	public void setCustomPaymentAmount (java.lang.Double customPaymentAmount) {
		this.customPaymentAmount = customPaymentAmount;
	}

	public java.lang.Integer getCreditCardReceiptCount () {
		return creditCardReceiptCount==null?Integer.valueOf(0):creditCardReceiptCount;
	}

	public void setCreditCardReceiptCount (java.lang.Integer creditCardReceiptCount) {
		this.creditCardReceiptCount = creditCardReceiptCount;
	}

	public java.lang.Double getCreditCardReceiptAmount () {
		return creditCardReceiptAmount==null?Double.valueOf(0.0):creditCardReceiptAmount;
	}

	public void setCreditCardReceiptAmount (java.lang.Double creditCardReceiptAmount) {
		this.creditCardReceiptAmount = creditCardReceiptAmount;
	}

	public java.lang.Integer getDebitCardReceiptCount () {
		return debitCardReceiptCount==null?Integer.valueOf(0):debitCardReceiptCount;
	}

	public void setDebitCardReceiptCount (java.lang.Integer debitCardReceiptCount) {
		this.debitCardReceiptCount = debitCardReceiptCount;
	}

	public java.lang.Double getDebitCardReceiptAmount () {
		return debitCardReceiptAmount==null?Double.valueOf(0.0):debitCardReceiptAmount;
	}

	public void setDebitCardReceiptAmount (java.lang.Double debitCardReceiptAmount) {
		this.debitCardReceiptAmount = debitCardReceiptAmount;
	}

	public java.lang.Integer getRefundReceiptCount () {
		return refundReceiptCount==null?Integer.valueOf(0):refundReceiptCount;
	}

	public void setRefundReceiptCount (java.lang.Integer refundReceiptCount) {
		this.refundReceiptCount = refundReceiptCount;
	}

	public java.lang.Double getRefundAmount () {
		return refundAmount==null?Double.valueOf(0.0):refundAmount;
	}

	public void setRefundAmount (java.lang.Double refundAmount) {
		this.refundAmount = refundAmount;
	}

	public java.lang.Double getReceiptDifferential () {
		return receiptDifferential==null?Double.valueOf(0.0):receiptDifferential;
	}

	public void setReceiptDifferential (java.lang.Double receiptDifferential) {
		this.receiptDifferential = receiptDifferential;
	}

	public java.lang.Double getCashBack () {
		return cashBack==null?Double.valueOf(0.0):cashBack;
	}

	public void setCashBack (java.lang.Double cashBack) {
		this.cashBack = cashBack;
	}

	public java.lang.Double getCashTips () {
		return cashTips==null?Double.valueOf(0.0):cashTips;
	}

	public void setCashTips (java.lang.Double cashTips) {
		this.cashTips = cashTips;
	}

	public java.lang.Double getChargedTips () {
		return chargedTips==null?Double.valueOf(0.0):chargedTips;
	}

	public void setChargedTips (java.lang.Double chargedTips) {
		this.chargedTips = chargedTips;
	}

	public java.lang.Double getTipsPaid () {
		return tipsPaid==null?Double.valueOf(0.0):tipsPaid;
	}

	public void setTipsPaid (java.lang.Double tipsPaid) {
		this.tipsPaid = tipsPaid;
	}

	public java.lang.Double getTipsDifferential () {
		return tipsDifferential==null?Double.valueOf(0.0):tipsDifferential;
	}

	public void setTipsDifferential (java.lang.Double tipsDifferential) {
		this.tipsDifferential = tipsDifferential;
	}

	public java.lang.Integer getPayOutCount () {
		return payOutCount==null?Integer.valueOf(0):payOutCount;
	}

	public void setPayOutCount (java.lang.Integer payOutCount) {
		this.payOutCount = payOutCount;
	}

	public java.lang.Double getPayOutAmount () {
		// payOutAmount and payOutCount, like drawerBleedAmount and drawerBleedCount, are updated
		// by separate setters. A caller that adds a pay-out must set both.
		return payOutAmount==null?Double.valueOf(0.0):payOutAmount;
	}

	public void setPayOutAmount (java.lang.Double payOutAmount) {
		this.payOutAmount = payOutAmount;
	}

	public java.lang.Integer getDrawerBleedCount () {
		return drawerBleedCount==null?Integer.valueOf(0):drawerBleedCount;
	}

	public void setDrawerBleedCount (java.lang.Integer drawerBleedCount) {
		this.drawerBleedCount = drawerBleedCount;
	}

	public java.lang.Double getDrawerBleedAmount () {
		return drawerBleedAmount==null?Double.valueOf(0.0):drawerBleedAmount;
	}

	public void setDrawerBleedAmount (java.lang.Double drawerBleedAmount) {
		this.drawerBleedAmount = drawerBleedAmount;
	}

	public java.lang.Double getDrawerAccountable () {
		return drawerAccountable==null?Double.valueOf(0.0):drawerAccountable;
	}

	public void setDrawerAccountable (java.lang.Double drawerAccountable) {
		this.drawerAccountable = drawerAccountable;
	}

	public java.lang.Double getDeclaredTips () {
		return declaredTips==null?Double.valueOf(0.0):declaredTips;
	}

	public void setDeclaredTips (java.lang.Double declaredTips) {
		this.declaredTips = declaredTips;
	}

	public java.lang.Double getCashToDeposit () {
		return cashToDeposit==null?Double.valueOf(0.0):cashToDeposit;
	}

	public void setCashToDeposit (java.lang.Double cashToDeposit) {
		this.cashToDeposit = cashToDeposit;
	}

	public java.lang.Double getVariance () {
		return variance==null?Double.valueOf(0.0):variance;
	}

	public void setVariance (java.lang.Double variance) {
		this.variance = variance;
	}

	public java.lang.Double getSalesDeliveryCharge () {
		return salesDeliveryCharge==null?Double.valueOf(0.0):salesDeliveryCharge;
	}

	public void setSalesDeliveryCharge (java.lang.Double salesDeliveryCharge) {
		this.salesDeliveryCharge = salesDeliveryCharge;
	}

	public java.lang.Integer getCustomerPaymentCount () {
		return customerPaymentCount==null?Integer.valueOf(0):customerPaymentCount;
	}

	public void setCustomerPaymentCount (java.lang.Integer customerPaymentCount) {
		this.customerPaymentCount = customerPaymentCount;
	}

	public java.lang.Double getCustomerPaymentAmount () {
		return customerPaymentAmount==null?Double.valueOf(0.0):customerPaymentAmount;
	}

	public void setCustomerPaymentAmount (java.lang.Double customerPaymentAmount) {
		this.customerPaymentAmount = customerPaymentAmount;
	}

	public java.lang.Double getTotalVoidWst () {
		// totalVoidWst and totalVoid are two independent stored totals; this class does not relate
		// one to the other.
		return totalVoidWst==null?Double.valueOf(0.0):totalVoidWst;
	}

	public void setTotalVoidWst (java.lang.Double totalVoidWst) {
		this.totalVoidWst = totalVoidWst;
	}

	public java.lang.Double getTotalVoid () {
		return totalVoid==null?Double.valueOf(0.0):totalVoid;
	}

	public void setTotalVoid (java.lang.Double totalVoid) {
		this.totalVoid = totalVoid;
	}

	public java.lang.Integer getTotalDiscountCount () {
		return totalDiscountCount==null?Integer.valueOf(0):totalDiscountCount;
	}

	public void setTotalDiscountCount (java.lang.Integer totalDiscountCount) {
		this.totalDiscountCount = totalDiscountCount;
	}

	public java.lang.Double getTotalDiscountAmount () {
		return totalDiscountAmount==null?Double.valueOf(0.0):totalDiscountAmount;
	}

	public void setTotalDiscountAmount (java.lang.Double totalDiscountAmount) {
		this.totalDiscountAmount = totalDiscountAmount;
	}

	public java.lang.Double getTotalDiscountSales () {
		return totalDiscountSales==null?Double.valueOf(0.0):totalDiscountSales;
	}

	public void setTotalDiscountSales (java.lang.Double totalDiscountSales) {
		this.totalDiscountSales = totalDiscountSales;
	}

	public java.lang.Integer getTotalDiscountGuest () {
		return totalDiscountGuest==null?Integer.valueOf(0):totalDiscountGuest;
	}

	public void setTotalDiscountGuest (java.lang.Integer totalDiscountGuest) {
		this.totalDiscountGuest = totalDiscountGuest;
	}

	public java.lang.Integer getTotalDiscountPartySize () {
		return totalDiscountPartySize==null?Integer.valueOf(0):totalDiscountPartySize;
	}

	public void setTotalDiscountPartySize (java.lang.Integer totalDiscountPartySize) {
		this.totalDiscountPartySize = totalDiscountPartySize;
	}

	public java.lang.Integer getTotalDiscountCheckSize () {
		return totalDiscountCheckSize==null?Integer.valueOf(0):totalDiscountCheckSize;
	}

	public void setTotalDiscountCheckSize (java.lang.Integer totalDiscountCheckSize) {
		this.totalDiscountCheckSize = totalDiscountCheckSize;
	}

	public java.lang.Double getTotalDiscountPercentage () {
		return totalDiscountPercentage==null?Double.valueOf(0.0):totalDiscountPercentage;
	}

	public void setTotalDiscountPercentage (java.lang.Double totalDiscountPercentage) {
		this.totalDiscountPercentage = totalDiscountPercentage;
	}

	public java.lang.Double getTotalDiscountRatio () {
		return totalDiscountRatio==null?Double.valueOf(0.0):totalDiscountRatio;
	}

	public void setTotalDiscountRatio (java.lang.Double totalDiscountRatio) {
		this.totalDiscountRatio = totalDiscountRatio;
	}

	public java.lang.String getAssignedUserId () {
		return assignedUserId;
	}

	public void setAssignedUserId (java.lang.String assignedUserId) {
		this.assignedUserId = assignedUserId;
	}

	public java.lang.String getAssignedByUserId () {
		return assignedByUserId;
	}

	public void setAssignedByUserId (java.lang.String assignedByUserId) {
		this.assignedByUserId = assignedByUserId;
	}

	public java.lang.String getClosedByUserId () {
		return closedByUserId;
	}

	public void setClosedByUserId (java.lang.String closedByUserId) {
		this.closedByUserId = closedByUserId;
	}

	public java.lang.Integer getTerminalId () {
		// Example: a drawer loaded with a null terminalId returns 0 here, so a lookup by terminal
		// id 0 would also pick it up.
		return terminalId==null?Integer.valueOf(0):terminalId;
	}

	public void setTerminalId (java.lang.Integer terminalId) {
		this.terminalId = terminalId;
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

	public java.lang.String getProperties () {
		return properties;
	}

	public void setProperties (java.lang.String properties) {
		this.properties = properties;
	}

	public java.util.List<PosTransaction> getTransactions () {
		// Returns the stored list itself, or null if none was ever set or added. Changes made
		// through the returned list change this drawer's transactions.
		return transactions;
	}

	public void setTransactions (java.util.List<PosTransaction> transactions) {
		this.transactions = transactions;
	}

	public void addTotransactions(com.pelbeno.siiopa.model.PosTransaction _posTransaction) {
		// The list is created on the first add, so callers need no null check. After that, each
		// add appends in call order, and ArrayList keeps duplicates and null elements.
		if (null == getTransactions()) setTransactions(new java.util.ArrayList<PosTransaction>());
		getTransactions().add(_posTransaction);
	}

	public java.util.Map<String, Double> getOtherRevenueCategory () {
		// May return null: there is no add helper for this map, so a caller must supply one
		// through setOtherRevenueCategory before putting category totals into it.
		return otherRevenueCategory;
	}

	public void setOtherRevenueCategory (java.util.Map<String, Double> otherRevenueCategory) {
		this.otherRevenueCategory = otherRevenueCategory;
	}

	public java.util.List<CashBreakdown> getCashBreakdownList () {
		return cashBreakdownList;
	}

	public void setCashBreakdownList (java.util.List<CashBreakdown> cashBreakdownList) {
		// The given list is stored by reference, and addTocashBreakdownList later appends to that
		// same list. A list passed in must therefore accept add; for example,
		// Collections.emptyList() would throw UnsupportedOperationException on the first add.
		this.cashBreakdownList = cashBreakdownList;
	}

	public void addTocashBreakdownList(com.pelbeno.siiopa.model.CashBreakdown cashBreakdown) {
		// Same lazy creation as for transactions: the first add makes an ArrayList and later adds
		// append to it.
		if (null == getCashBreakdownList()) setCashBreakdownList(new java.util.ArrayList<CashBreakdown>());
		getCashBreakdownList().add(cashBreakdown);
	}


	/**
	 * Equality rests only on the id. Two CashDrawer objects with id "A" are equal even when every
	 * total differs, and any non-CashDrawer argument, including null, gives false.
	 */
	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.pelbeno.siiopa.model.CashDrawer)) return false;
		else {
			com.pelbeno.siiopa.model.CashDrawer cashDrawer = (com.pelbeno.siiopa.model.CashDrawer) obj;
			// When either side has no id yet, only the same instance counts as equal. Two fresh
			// unsaved drawers with null ids are therefore never equal to each other.
			if (null == this.getId() || null == cashDrawer.getId()) return (this == obj);
			else return (this.getId().equals(cashDrawer.getId()));
		}
	}


	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Without an id, the superclass hash is returned and not cached, so the value changes
			// once an id is assigned. Drawers should get their id before they go into hashed
			// collections.
			if (null == this.getId()) return super.hashCode();
			else {
				// The hash string joins the runtime class name and the id's hash. For example, an
				// instance of com.pelbeno.siiopa.model.CashDrawer with an id whose hashCode is 42
				// hashes the string "com.pelbeno.siiopa.model.CashDrawer:42".
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		// After the first call with an id set, this returns the cached value until setId clears
		// it.
		return this.hashCode;
	}


	public String toString () {
		// Adds nothing of its own: the text comes from the superclass's toString, and no drawer
		// fields are appended here.
		return super.toString();
	}

	@Override
	public int compareTo(Object o) {
		// Orders by hash code in descending order. If this.hashCode() is 5 and o.hashCode() is 9,
		// the result is 1, so this drawer sorts after o. The order follows hash values, not start
		// time or any total. Equal hashes return 0, so a sorted set treats two drawers whose
		// hashes match as one entry, and a null argument throws NullPointerException from
		// o.hashCode().
		if (o.hashCode() > this.hashCode()) return 1;
		else if (o.hashCode() < this.hashCode()) return -1;
		else return 0;
	}

}
