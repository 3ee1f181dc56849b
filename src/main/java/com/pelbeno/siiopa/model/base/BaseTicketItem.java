/*
 * Holds the stored columns of one ticket line item: ORMLite maps each @DatabaseField member to a
 * column keyed by the string id, and the getters and setters move values in and out without
 * calculating anything. Numeric and Boolean getters turn a null column into a fallback (0, false
 * or true), so callers get a value even for an unset column; string and date getters pass null
 * through. The owning Ticket and the TicketItemSeat are held only in memory. Identity rests on id:
 * equals compares ids, hashCode is built from the id and cached, compareTo orders by that hash,
 * and setId clears the cache so the next hashCode call rebuilds it.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItemSeat;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract and declared with the raw Comparable type, so compareTo accepts any Object; equals,
 * however, only ever matches an argument that is an instance of
 * com.pelbeno.siiopa.model.TicketItem.
 */
public abstract class BaseTicketItem extends AbstractModel implements Comparable, Serializable {


    /**
     * REF and the PROP_ strings spell the entity and its field names. Because ORMLite names a
     * column after its field by default, each PROP_ value that matches an annotated field below
     * can stand in for that column name, for example when building a query on quantity or voided.
     */
    public static String REF = "TicketItem";
    public static String PROP_ADJUSTED_DISCOUNT = "adjustedDiscount";
    public static String PROP_ADJUSTED_DISCOUNT_WITHOUT_MODIFIERS = "adjustedDiscountWithoutModifiers";
    public static String PROP_ADJUSTED_SUBTOTAL = "adjustedSubtotal";
    public static String PROP_ADJUSTED_SUBTOTAL_WITHOUT_MODIFIERS = "adjustedSubtotalWithoutModifiers";
    public static String PROP_ADJUSTED_TAX = "adjustedTax";
    public static String PROP_ADJUSTED_TAX_WITHOUT_MODIFIERS = "adjustedTaxWithoutModifiers";
    public static String PROP_ADJUSTED_TOTAL = "adjustedTotal";
    public static String PROP_ADJUSTED_TOTAL_WITHOUT_MODIFIERS = "adjustedTotalWithoutModifiers";
    public static String PROP_ADJUSTED_UNIT_PRICE = "adjustedUnitPrice";
    public static String PROP_BEVERAGE = "beverage";
    public static String PROP_CATEGORY_ID = "categoryId";
    public static String PROP_CATEGORY_NAME = "categoryName";
    public static String PROP_CLOUD_SYNCED = "cloudSynced";
    public static String PROP_COMBO_ITEM = "comboItem";
    public static String PROP_COOKING_INSTRUCTIONS_PROPERTY = "cookingInstructionsProperty";
    public static String PROP_COURSE_ID = "courseId";
    public static String PROP_DISCOUNTS_PROPERTY = "discountsProperty";
    public static String PROP_DISCOUNT_AMOUNT = "discountAmount";
    public static String PROP_DISCOUNT_WITHOUT_MODIFIERS = "discountWithoutModifiers";
    public static String PROP_FRACTIONAL_UNIT = "fractionalUnit";
    public static String PROP_GROUP_ID = "groupId";
    public static String PROP_GROUP_NAME = "groupName";
    public static String PROP_HAS_SYNC_ERROR = "hasSyncError";
    public static String PROP_ID = "id";
    public static String PROP_INVENTORY_ADJUST_QTY = "inventoryAdjustQty";
    public static String PROP_INVENTORY_ITEM = "inventoryItem";
    public static String PROP_KITCHEN_STATUS = "kitchenStatus";
    public static String PROP_MENU_ITEM_ID = "menuItemId";
    public static String PROP_NAME = "name";
    public static String PROP_PAID = "paid";
    /**
     * The only one of these names declared final. That makes it a compile-time constant that can
     * appear where Java demands one, such as an annotation value or a switch label, and it cannot
     * be reassigned.
     */
    public static final String PROP_PARENT_TICKET_ITEM_ID = "parentTicketItemId";
    public static String PROP_PIZZA_SECTION_MODE_TYPE = "pizzaSectionModeType";
    public static String PROP_PIZZA_TYPE = "pizzaType";
    public static String PROP_PRINTED_TO_KITCHEN = "printedToKitchen";
    public static String PROP_PRINTER_GROUP_ID = "printerGroupId";
    public static String PROP_PRINT_KITCHEN_STICKER = "printKitchenSticker";
    public static String PROP_QUANTITY = "quantity";
    public static String PROP_QUANTITY_SHIPPED = "quantityShipped";
    public static String PROP_SEAT = "seat";
    public static String PROP_SEAT_NUMBER = "seatNumber";
    public static String PROP_SERVICE_CHARGE = "serviceCharge";
    public static String PROP_SERVICE_CHARGE_APPLICABLE = "serviceChargeApplicable";
    public static String PROP_SERVICE_CHARGE_RATE = "serviceChargeRate";
    public static String PROP_SHOULD_PRINT_TO_KITCHEN = "shouldPrintToKitchen";
    public static String PROP_SUBTOTAL_AMOUNT = "subtotalAmount";
    public static String PROP_SUBTOTAL_AMOUNT_WITHOUT_MODIFIERS = "subtotalAmountWithoutModifiers";
    public static String PROP_TAXES_PROPERTY = "taxesProperty";
    public static String PROP_TAX_AMOUNT = "taxAmount";
    public static String PROP_TAX_AMOUNT_WITHOUT_MODIFIERS = "taxAmountWithoutModifiers";
    public static String PROP_TAX_INCLUDED = "taxIncluded";
    public static String PROP_TAX_ON_SERVICE_CHARGE = "taxOnServiceCharge";
    public static String PROP_TICKET = "ticket";
    public static String PROP_TOTAL_AMOUNT = "totalAmount";
    public static String PROP_TOTAL_AMOUNT_WITHOUT_MODIFIERS = "totalAmountWithoutModifiers";
    public static String PROP_TREAT_AS_SEAT = "treatAsSeat";
    public static String PROP_UNIT_COST = "unitCost";
    public static String PROP_UNIT_NAME = "unitName";
    public static String PROP_UNIT_PRICE = "unitPrice";
    public static String PROP_VOIDED = "voided";
    public static String PROP_VOIDED_ITEM_ID = "voidedItemId";


    /**
     * Primary key column. It is not marked generatedId, so a value has to be set before a row is
     * created, and the same value drives equals and hashCode.
     */
    @DatabaseField(id = true)
    private String id;
    /**
     * Read through getDataVersion, which reports 0 while the column is null, so a freshly built
     * item and one stored at version 0 look the same.
     */
    @DatabaseField
    private Integer dataVersion;
    @DatabaseField
    private Date createDate;
    @DatabaseField
    private String menuItemId;
    /**
     * Quantities are Double, so fractional amounts such as 0.5 are kept as given; getQuantity
     * turns a null into 0.
     */
    @DatabaseField
    private Double quantity;
    @DatabaseField
    private Double quantityShipped;
    @DatabaseField
    private String name;
    @DatabaseField
    private String unitName;
    @DatabaseField
    private Boolean taxIncluded;
    @DatabaseField
    private String courseId;
    @DatabaseField
    private String courseName;
    @DatabaseField
    private String groupId;
    @DatabaseField
    private String groupName;
    @DatabaseField
    private String categoryId;
    @DatabaseField
    private String categoryName;
    /**
     * From here on, the price, cost, discount, tax and total columns are plain stored values. No
     * method in this class derives one from another, so changing unitPrice or quantity leaves
     * subtotalAmount, taxAmount and totalAmount exactly as they were until those are set too.
     */
    @DatabaseField
    private Double unitPrice;
    @DatabaseField
    private Double unitCost;
    @DatabaseField
    private Double totalCost;
    @DatabaseField
    private Double totalCostWithoutModifiers;
    @DatabaseField
    private Double subtotalAmount;
    /**
     * Each ...WithoutModifiers column is independent of its plain counterpart; setting
     * subtotalAmount, for example, never updates subtotalAmountWithoutModifiers.
     */
    @DatabaseField
    private Double subtotalAmountWithoutModifiers;
    @DatabaseField
    private Double discountAmount;
    @DatabaseField
    private Double discountWithoutModifiers;
    @DatabaseField
    private Double taxAmount;
    /**
     * taxExempt is a flag and taxExemptAmount a separate number. Nothing here ties them, so a true
     * flag can sit beside a 0 amount and the reverse.
     */
    @DatabaseField
    private Boolean taxExempt;
    @DatabaseField
    private Double taxExemptAmount;
    @DatabaseField
    private Double vatAmount;
    @DatabaseField
    private Double vatRate;
    @DatabaseField
    private Double taxAmountWithoutModifiers;
    @DatabaseField
    private Double totalAmount;
    @DatabaseField
    private Double totalAmountWithoutModifiers;
    /**
     * The adjusted columns are likewise only stored and returned. Each of their getters reports 0
     * while its column is null, so an unset adjusted total cannot be told apart from a real zero.
     */
    @DatabaseField
    private Double adjustedUnitPrice;
    @DatabaseField
    private Double adjustedSubtotal;
    @DatabaseField
    private Double adjustedSubtotalWithoutModifiers;
    @DatabaseField
    private Double adjustedDiscount;
    @DatabaseField
    private Double adjustedDiscountWithoutModifiers;
    @DatabaseField
    private Double adjustedTax;
    @DatabaseField
    private Double adjustedTaxWithoutModifiers;
    @DatabaseField
    private Double adjustedTotal;
    @DatabaseField
    private Double adjustedTotalWithoutModifiers;
    @DatabaseField
    private Boolean beverage;
    @DatabaseField
    private Boolean voided;
    @DatabaseField
    private String voidedItemId;
    /**
     * One of the few flags whose getters fall back to true rather than false when null, matching
     * the text returned by getInventoryItemDefaultValue.
     */
    @DatabaseField
    private Boolean inventoryItem;
    @DatabaseField
    private Double inventoryAdjustQty;
    @DatabaseField
    private Boolean shouldPrintToKitchen;
    @DatabaseField
    private Boolean printKitchenSticker;
    /**
     * treatAsSeat and seatNumber are stored apart from the in-memory seat reference below; setting
     * one of them never changes the others.
     */
    @DatabaseField
    private Boolean treatAsSeat;
    @DatabaseField
    private Integer seatNumber;
    @DatabaseField
    private Boolean fractionalUnit;
    @DatabaseField
    private Boolean printedToKitchen;
    @DatabaseField
    private String kitchenStatus;
    @DatabaseField
    private String printerGroupId;
    @DatabaseField
    private Boolean pizzaType;
    @DatabaseField
    private Integer pizzaSectionModeType;
    @DatabaseField
    private Boolean comboItem;
    @DatabaseField
    private Boolean comboChild;
    @DatabaseField
    private Double serviceChargeRate;
    @DatabaseField
    private Double serviceCharge;
    @DatabaseField
    private Boolean serviceChargeApplicable;
    @DatabaseField
    private Boolean taxOnServiceCharge;
    /**
     * The three ...Property columns and properties hold raw text. This class neither parses nor
     * validates their content, so any structure inside them is up to the code that writes and
     * reads them.
     */
    @DatabaseField
    private String taxesProperty;
    @DatabaseField
    private String discountsProperty;
    @DatabaseField
    private String cookingInstructionsProperty;
    @DatabaseField
    private Boolean itemWasted;
    @DatabaseField
    private Boolean itemReturned;
    /**
     * voidDate and voidReason are not linked to voided: setVoided(true) leaves both untouched, and
     * getVoidDate returns null until a date is set.
     */
    @DatabaseField
    private Date voidDate;
    @DatabaseField
    private String voidReason;
    @DatabaseField
    private Double paymentSyncPercentage;
    @DatabaseField
    private Boolean discountApplicable;
    @DatabaseField
    private Boolean ticketDiscountApplicable;
    @DatabaseField
    private Boolean serviceChargeRefundable;
    @DatabaseField
    private Boolean paid;
    @DatabaseField
    private String properties;
    /**
     * Holds another item's id as plain text rather than as an ORMLite foreign reference, so
     * loading a row fetches no parent object along with it.
     */
    @DatabaseField
    private String parentTicketItemId;

    private Ticket ticket;
    private TicketItemSeat seat;


    // Cached hash code; Integer.MIN_VALUE means it has not been computed yet.
    private int hashCode = Integer.MIN_VALUE;


    /**
     * ORMLite builds objects from rows through a no-argument constructor and only then sets the
     * annotated fields. As a result, initialize runs here before any column value is in place.
     */
    public BaseTicketItem() {
        initialize();
    }


    /**
     * Each default-value helper returns, as text, the same fallback its getter applies to a null
     * column. Here it is "true" because getDiscountApplicable reports true when discountApplicable
     * is null.
     */
    public static String getDiscountApplicableDefaultValue() {
        return "true";
    }

    public static String getInventoryItemDefaultValue() {
        return "true";
    }

    /**
     * "false" matches getPrintKitchenSticker, which reports false for a null column; the other
     * five default-value helpers all return "true".
     */
    public static String getPrintKitchenStickerDefaultValue() {
        return "false";
    }

    public static String getServiceChargeRefundableDefaultValue() {
        return "true";
    }

    public static String getShouldPrintToKitchenDefaultValue() {
        return "true";
    }

    public static String getTicketDiscountApplicableDefaultValue() {
        return "true";
    }

    /**
     * setId runs before initialize, so an override of initialize already sees the id passed in
     * here.
     */
    public BaseTicketItem(String id) {
        this.setId(id);
        initialize();
    }


    /**
     * Empty hook called by both constructors. Because it runs inside the superclass constructor, a
     * subclass override executes before the subclass's own field initializers, and those
     * initializers can then overwrite any field the override assigned.
     */
    protected void initialize() {
    }

    public String getId() {
        return id;
    }

    /**
     * Resetting the cached hash to the sentinel makes the next hashCode call rebuild it from the
     * new id. An item already placed in a HashSet or HashMap under its old hash is not found there
     * after its id changes.
     */
    public void setId(String id) {
        this.id = id;
        this.hashCode = Integer.MIN_VALUE;
    }

    public Integer getDataVersion() {
        return (dataVersion == null ? 0 : dataVersion);
    }

    public void setDataVersion(Integer dataVersion) {
        this.dataVersion = dataVersion;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(String menuItemId) {
        this.menuItemId = menuItemId;
    }

    /**
     * The conditional mixes the int 0 with a Double, so Java unboxes to double and boxes the
     * result again; a null quantity comes back as 0.0, never null.
     */
    public Double getQuantity() {
        return quantity == null ? 0 : quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getQuantityShipped() {
        return quantityShipped == null ? 0 : quantityShipped;
    }

    public void setQuantityShipped(Double quantityShipped) {
        this.quantityShipped = quantityShipped;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * isTaxIncluded and getTaxIncluded read the same field with the same false fallback, so either
     * name gives the same answer. The same pairing repeats for every Boolean column below.
     */
    public Boolean isTaxIncluded() {
        return taxIncluded == null ? false : taxIncluded;
    }

    public Boolean getTaxIncluded() {
        return taxIncluded == null ? false : taxIncluded;
    }

    /**
     * Passing null clears the column, after which both getters report false again. Every Boolean
     * setter below behaves the same way against its own fallback.
     */
    public void setTaxIncluded(Boolean taxIncluded) {
        this.taxIncluded = taxIncluded;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Double getUnitPrice() {
        return unitPrice == null ? 0 : unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Double getUnitCost() {
        return unitCost == null ? 0 : unitCost;
    }

    public void setUnitCost(Double unitCost) {
        this.unitCost = unitCost;
    }

    public Double getTotalCost() {
        return totalCost == null ? 0 : totalCost;
    }

    public void setTotalCost(Double totalCost) {
        this.totalCost = totalCost;
    }

    public Double getTotalCostWithoutModifiers() {
        return totalCostWithoutModifiers == null ? 0 : totalCostWithoutModifiers;
    }

    public void setTotalCostWithoutModifiers(Double totalCostWithoutModifiers) {
        this.totalCostWithoutModifiers = totalCostWithoutModifiers;
    }

    public Double getSubtotalAmount() {
        return subtotalAmount == null ? 0 : subtotalAmount;
    }

    public void setSubtotalAmount(Double subtotalAmount) {
        this.subtotalAmount = subtotalAmount;
    }

    public Double getSubtotalAmountWithoutModifiers() {
        return subtotalAmountWithoutModifiers == null ? 0 : subtotalAmountWithoutModifiers;
    }

    public void setSubtotalAmountWithoutModifiers(Double subtotalAmountWithoutModifiers) {
        this.subtotalAmountWithoutModifiers = subtotalAmountWithoutModifiers;
    }

    public Double getDiscountAmount() {
        return discountAmount == null ? 0 : discountAmount;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Double getDiscountWithoutModifiers() {
        return discountWithoutModifiers == null ? 0 : discountWithoutModifiers;
    }

    public void setDiscountWithoutModifiers(Double discountWithoutModifiers) {
        this.discountWithoutModifiers = discountWithoutModifiers;
    }

    public Double getTaxAmount() {
        return taxAmount == null ? 0 : taxAmount;
    }

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    /**
     * Reports false while taxExempt is null, whatever value taxExemptAmount holds.
     */
    public Boolean isTaxExempt() {
        return taxExempt == null ? false : taxExempt;
    }

    public Boolean getTaxExempt() {
        return taxExempt == null ? false : taxExempt;
    }

    public void setTaxExempt(Boolean taxExempt) {
        this.taxExempt = taxExempt;
    }

    public Double getTaxExemptAmount() {
        return taxExemptAmount == null ? 0 : taxExemptAmount;
    }

    public void setTaxExemptAmount(Double taxExemptAmount) {
        this.taxExemptAmount = taxExemptAmount;
    }

    public Double getVatAmount() {
        return vatAmount == null ? 0 : vatAmount;
    }

    public void setVatAmount(Double vatAmount) {
        this.vatAmount = vatAmount;
    }

    public Double getVatRate() {
        return vatRate == null ? 0 : vatRate;
    }

    public void setVatRate(Double vatRate) {
        this.vatRate = vatRate;
    }

    public Double getTaxAmountWithoutModifiers() {
        return taxAmountWithoutModifiers == null ? 0 : taxAmountWithoutModifiers;
    }

    public void setTaxAmountWithoutModifiers(Double taxAmountWithoutModifiers) {
        this.taxAmountWithoutModifiers = taxAmountWithoutModifiers;
    }

    public Double getTotalAmount() {
        return totalAmount == null ? 0 : totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Double getTotalAmountWithoutModifiers() {
        return totalAmountWithoutModifiers == null ? 0 : totalAmountWithoutModifiers;
    }

    public void setTotalAmountWithoutModifiers(Double totalAmountWithoutModifiers) {
        this.totalAmountWithoutModifiers = totalAmountWithoutModifiers;
    }

    public Double getAdjustedUnitPrice() {
        return adjustedUnitPrice == null ? 0 : adjustedUnitPrice;
    }

    public void setAdjustedUnitPrice(Double adjustedUnitPrice) {
        this.adjustedUnitPrice = adjustedUnitPrice;
    }

    public Double getAdjustedSubtotal() {
        return adjustedSubtotal == null ? 0 : adjustedSubtotal;
    }

    public void setAdjustedSubtotal(Double adjustedSubtotal) {
        this.adjustedSubtotal = adjustedSubtotal;
    }

    public Double getAdjustedSubtotalWithoutModifiers() {
        return adjustedSubtotalWithoutModifiers == null ? 0 : adjustedSubtotalWithoutModifiers;
    }

    public void setAdjustedSubtotalWithoutModifiers(Double adjustedSubtotalWithoutModifiers) {
        this.adjustedSubtotalWithoutModifiers = adjustedSubtotalWithoutModifiers;
    }

    public Double getAdjustedDiscount() {
        return adjustedDiscount == null ? 0 : adjustedDiscount;
    }

    public void setAdjustedDiscount(Double adjustedDiscount) {
        this.adjustedDiscount = adjustedDiscount;
    }

    public Double getAdjustedDiscountWithoutModifiers() {
        return adjustedDiscountWithoutModifiers == null ? 0 : adjustedDiscountWithoutModifiers;
    }

    public void setAdjustedDiscountWithoutModifiers(Double adjustedDiscountWithoutModifiers) {
        this.adjustedDiscountWithoutModifiers = adjustedDiscountWithoutModifiers;
    }

    public Double getAdjustedTax() {
        return adjustedTax == null ? 0 : adjustedTax;
    }

    public void setAdjustedTax(Double adjustedTax) {
        this.adjustedTax = adjustedTax;
    }

    public Double getAdjustedTaxWithoutModifiers() {
        return adjustedTaxWithoutModifiers == null ? 0 : adjustedTaxWithoutModifiers;
    }

    public void setAdjustedTaxWithoutModifiers(Double adjustedTaxWithoutModifiers) {
        this.adjustedTaxWithoutModifiers = adjustedTaxWithoutModifiers;
    }

    public Double getAdjustedTotal() {
        return adjustedTotal == null ? 0 : adjustedTotal;
    }

    public void setAdjustedTotal(Double adjustedTotal) {
        this.adjustedTotal = adjustedTotal;
    }

    public Double getAdjustedTotalWithoutModifiers() {
        return adjustedTotalWithoutModifiers == null ? 0 : adjustedTotalWithoutModifiers;
    }

    public void setAdjustedTotalWithoutModifiers(Double adjustedTotalWithoutModifiers) {
        this.adjustedTotalWithoutModifiers = adjustedTotalWithoutModifiers;
    }

    public Boolean isBeverage() {
        return beverage == null ? false : beverage;
    }

    public Boolean getBeverage() {
        return beverage == null ? false : beverage;
    }

    public void setBeverage(Boolean beverage) {
        this.beverage = beverage;
    }

    /**
     * voided falls back to false, so an item never marked reads as not voided. voidedItemId is
     * kept apart and stays null unless set.
     */
    public Boolean isVoided() {
        return voided == null ? false : voided;
    }

    public Boolean getVoided() {
        return voided == null ? false : voided;
    }

    public void setVoided(Boolean voided) {
        this.voided = voided;
    }

    public String getVoidedItemId() {
        return voidedItemId;
    }

    public void setVoidedItemId(String voidedItemId) {
        this.voidedItemId = voidedItemId;
    }

    /**
     * Falls back to true, unlike most flags here, so an item reads as an inventory item until
     * setInventoryItem(false) is called; setting null restores true.
     */
    public Boolean isInventoryItem() {
        return inventoryItem == null ? true : inventoryItem;
    }

    public Boolean getInventoryItem() {
        return inventoryItem == null ? true : inventoryItem;
    }

    public void setInventoryItem(Boolean inventoryItem) {
        this.inventoryItem = inventoryItem;
    }

    public Double getInventoryAdjustQty() {
        return inventoryAdjustQty == null ? 0 : inventoryAdjustQty;
    }

    public void setInventoryAdjustQty(Double inventoryAdjustQty) {
        this.inventoryAdjustQty = inventoryAdjustQty;
    }

    /**
     * Also falls back to true, so a null shouldPrintToKitchen reports the item as one to print, in
     * line with getShouldPrintToKitchenDefaultValue.
     */
    public Boolean isShouldPrintToKitchen() {
        return shouldPrintToKitchen == null ? true : shouldPrintToKitchen;
    }

    public Boolean getShouldPrintToKitchen() {
        return shouldPrintToKitchen == null ? true : shouldPrintToKitchen;
    }

    public void setShouldPrintToKitchen(Boolean shouldPrintToKitchen) {
        this.shouldPrintToKitchen = shouldPrintToKitchen;
    }

    public Boolean isPrintKitchenSticker() {
        return printKitchenSticker == null ? false : printKitchenSticker;
    }

    public Boolean getPrintKitchenSticker() {
        return printKitchenSticker == null ? false : printKitchenSticker;
    }

    public void setPrintKitchenSticker(Boolean printKitchenSticker) {
        this.printKitchenSticker = printKitchenSticker;
    }

    public Boolean isTreatAsSeat() {
        return treatAsSeat == null ? false : treatAsSeat;
    }

    public Boolean getTreatAsSeat() {
        return treatAsSeat == null ? false : treatAsSeat;
    }

    public void setTreatAsSeat(Boolean treatAsSeat) {
        this.treatAsSeat = treatAsSeat;
    }

    /**
     * A null seatNumber reads as 0, so a stored 0 cannot be told apart from no seat number at all.
     */
    public Integer getSeatNumber() {
        return seatNumber == null ? 0 : seatNumber;
    }

    public void setSeatNumber(Integer seatNumber) {
        this.seatNumber = seatNumber;
    }

    public Boolean isFractionalUnit() {
        return fractionalUnit == null ? false : fractionalUnit;
    }

    public Boolean getFractionalUnit() {
        return fractionalUnit == null ? false : fractionalUnit;
    }

    public void setFractionalUnit(Boolean fractionalUnit) {
        this.fractionalUnit = fractionalUnit;
    }

    public Boolean isPrintedToKitchen() {
        return printedToKitchen == null ? false : printedToKitchen;
    }

    public Boolean getPrintedToKitchen() {
        return printedToKitchen == null ? false : printedToKitchen;
    }

    public void setPrintedToKitchen(Boolean printedToKitchen) {
        this.printedToKitchen = printedToKitchen;
    }

    public String getKitchenStatus() {
        return kitchenStatus;
    }

    public void setKitchenStatus(String kitchenStatus) {
        this.kitchenStatus = kitchenStatus;
    }

    public Boolean isPizzaType() {
        return pizzaType == null ? false : pizzaType;
    }

    public Boolean getPizzaType() {
        return pizzaType == null ? false : pizzaType;
    }

    public void setPizzaType(Boolean pizzaType) {
        this.pizzaType = pizzaType;
    }

    /**
     * A null pizzaSectionModeType reads as 0; this class attaches no meaning to the number itself.
     */
    public Integer getPizzaSectionModeType() {
        return pizzaSectionModeType == null ? 0 : pizzaSectionModeType;
    }

    public void setPizzaSectionModeType(Integer pizzaSectionModeType) {
        this.pizzaSectionModeType = pizzaSectionModeType;
    }

    public Boolean isComboItem() {
        return comboItem == null ? false : comboItem;
    }

    public Boolean getComboItem() {
        return comboItem == null ? false : comboItem;
    }

    public void setComboItem(Boolean comboItem) {
        this.comboItem = comboItem;
    }

    public Boolean isComboChild() {
        return comboChild == null ? false : comboChild;
    }

    public Boolean getComboChild() {
        return comboChild == null ? false : comboChild;
    }

    public void setComboChild(Boolean comboChild) {
        this.comboChild = comboChild;
    }

    public Double getServiceChargeRate() {
        return serviceChargeRate == null ? 0 : serviceChargeRate;
    }

    public void setServiceChargeRate(Double serviceChargeRate) {
        this.serviceChargeRate = serviceChargeRate;
    }

    /**
     * serviceCharge and serviceChargeRate are separate stored values; no method here multiplies
     * the rate into the charge.
     */
    public Double getServiceCharge() {
        return serviceCharge == null ? 0 : serviceCharge;
    }

    public void setServiceCharge(Double serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public Boolean isServiceChargeApplicable() {
        return serviceChargeApplicable == null ? false : serviceChargeApplicable;
    }

    public Boolean getServiceChargeApplicable() {
        return serviceChargeApplicable == null ? false : serviceChargeApplicable;
    }

    public void setServiceChargeApplicable(Boolean serviceChargeApplicable) {
        this.serviceChargeApplicable = serviceChargeApplicable;
    }

    public Boolean isTaxOnServiceCharge() {
        return taxOnServiceCharge == null ? false : taxOnServiceCharge;
    }

    public Boolean getTaxOnServiceCharge() {
        return taxOnServiceCharge == null ? false : taxOnServiceCharge;
    }

    public void setTaxOnServiceCharge(Boolean taxOnServiceCharge) {
        this.taxOnServiceCharge = taxOnServiceCharge;
    }

    public String getPrinterGroupId() {
        return printerGroupId;
    }

    public void setPrinterGroupId(String printerGroupId) {
        this.printerGroupId = printerGroupId;
    }

    public String getTaxesProperty() {
        return taxesProperty;
    }

    public void setTaxesProperty(String taxesProperty) {
        this.taxesProperty = taxesProperty;
    }

    public String getDiscountsProperty() {
        return discountsProperty;
    }

    public void setDiscountsProperty(String discountsProperty) {
        this.discountsProperty = discountsProperty;
    }

    public String getCookingInstructionsProperty() {
        return cookingInstructionsProperty;
    }

    public void setCookingInstructionsProperty(String cookingInstructionsProperty) {
        this.cookingInstructionsProperty = cookingInstructionsProperty;
    }

    public Boolean isItemWasted() {
        return itemWasted == null ? false : itemWasted;
    }

    public Boolean getItemWasted() {
        return itemWasted == null ? false : itemWasted;
    }

    public void setItemWasted(Boolean itemWasted) {
        this.itemWasted = itemWasted;
    }

    public Boolean isItemReturned() {
        return itemReturned == null ? false : itemReturned;
    }

    public Boolean getItemReturned() {
        return itemReturned == null ? false : itemReturned;
    }

    public Date getVoidDate() {
        return voidDate;
    }

    public void setVoidDate(Date voidDate) {
        this.voidDate = voidDate;
    }

    public void setItemReturned(Boolean itemReturned) {
        this.itemReturned = itemReturned;
    }

    public String getVoidReason() {
        return voidReason;
    }

    public void setVoidReason(String voidReason) {
        this.voidReason = voidReason;
    }

    /**
     * Reports 0 while paymentSyncPercentage is null; any other value is returned exactly as it was
     * set.
     */
    public Double getPaymentSyncPercentage() {
        return paymentSyncPercentage == null ? 0 : paymentSyncPercentage;
    }

    public void setPaymentSyncPercentage(Double paymentSyncPercentage) {
        this.paymentSyncPercentage = paymentSyncPercentage;
    }

    /**
     * Falls back to true, as do the ticketDiscountApplicable and serviceChargeRefundable getters
     * below, each matching its default-value helper.
     */
    public Boolean isDiscountApplicable() {
        return discountApplicable == null ? true : discountApplicable;
    }

    public Boolean getDiscountApplicable() {
        return discountApplicable == null ? true : discountApplicable;
    }

    public void setDiscountApplicable(Boolean discountApplicable) {
        this.discountApplicable = discountApplicable;
    }

    public Boolean isTicketDiscountApplicable() {
        return ticketDiscountApplicable == null ? true : ticketDiscountApplicable;
    }

    public Boolean getTicketDiscountApplicable() {
        return ticketDiscountApplicable == null ? true : ticketDiscountApplicable;
    }

    public void setTicketDiscountApplicable(Boolean ticketDiscountApplicable) {
        this.ticketDiscountApplicable = ticketDiscountApplicable;
    }

    public Boolean isServiceChargeRefundable() {
        return serviceChargeRefundable == null ? true : serviceChargeRefundable;
    }

    public Boolean getServiceChargeRefundable() {
        return serviceChargeRefundable == null ? true : serviceChargeRefundable;
    }

    public void setServiceChargeRefundable(Boolean serviceChargeRefundable) {
        this.serviceChargeRefundable = serviceChargeRefundable;
    }

    /**
     * paid falls back to false and is not derived from any amount stored in this class.
     */
    public Boolean isPaid() {
        return paid == null ? false : paid;
    }

    public Boolean getPaid() {
        return paid == null ? false : paid;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    public TicketItemSeat getSeat() {
        return seat;
    }

    public void setSeat(TicketItemSeat seat) {
        this.seat = seat;
    }

    /**
     * Returns true when obj is a TicketItem and both ids are non-null and equal, e.g. two objects
     * loaded separately with id "A". If either id is null, only the very same object counts as
     * equal, so two new items without ids stay distinct; null or a non-TicketItem gives false.
     */
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (!(obj instanceof com.pelbeno.siiopa.model.TicketItem)) {
            return false;
        } else {
            com.pelbeno.siiopa.model.TicketItem ticketItem = (com.pelbeno.siiopa.model.TicketItem) obj;
            if (null == this.getId() || null == ticketItem.getId()) {
                return (this == obj);
            } else {
                return (this.getId().equals(ticketItem.getId()));
            }
        }
    }

    /**
     * With a null id it returns the superclass hashCode and caches nothing, so a later setId still
     * takes effect. Otherwise it hashes the runtime class name plus ':' plus the id's own hash:
     * for a TicketItem with id "A" the string is "com.pelbeno.siiopa.model.TicketItem:65", since
     * "A".hashCode() is 65. The hash of that string is kept until setId clears it.
     */
    public int hashCode() {
        if (Integer.MIN_VALUE == this.hashCode) {
            if (null == this.getId()) {
                return super.hashCode();
            } else {
                String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
                this.hashCode = hashStr.hashCode();
            }
        }
        return this.hashCode;
    }

    /**
     * Orders purely by hashCode, and in reverse: when obj's hash is 10 and this item's is 5 the
     * result is 1, so this item sorts after obj and an ascending sort lists higher hashes first.
     * Equal hashes give 0 even for different ids, and a null obj throws NullPointerException at
     * obj.hashCode().
     */
    public int compareTo(Object obj) {
        if (obj.hashCode() > hashCode()) {
            return 1;
        } else if (obj.hashCode() < hashCode()) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Delegates unchanged to the superclass toString.
     */
    public String toString() {
        return super.toString();
    }

    /**
     * Returns null when no parent id was set; unlike the numeric columns, this getter has no
     * fallback.
     */
    public String getParentTicketItemId() {
        return parentTicketItemId;
    }

    public void setParentTicketItemId(String parentTicketItemId) {
        this.parentTicketItemId = parentTicketItemId;
    }
}
