/*
 * Holds one modifier row attached to a ticket item, persisted through ORMLite: the annotated
 * fields are the table columns, with a string id as primary key, and the ticket item link is held
 * only in memory. Numeric and Boolean getters turn a null column into 0 or false, with two
 * exceptions: the print-to-kitchen flag reads as true, and the service charge is returned as
 * stored. Identity rests on the id alone: equals compares ids, hashCode derives a cached value
 * from the runtime class name and the id, and compareTo orders by that hash, which is why setId
 * clears the cache. Constructors set the id first and then call the initialize hook.
 */
package com.pelbeno.siiopa.model.base;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemModifier;

import java.io.Serializable;

/**
 * Comparable is implemented raw, so compareTo accepts any Object and looks only at that object's
 * hashCode, whatever its type.
 */
public abstract class BaseTicketItemModifier extends AbstractModel
		implements Comparable, Serializable {

	/**
	 * Each PROP_ value is spelled exactly like its field, so renaming a field means updating the
	 * matching constant to keep the two in step.
	 */
	public static String REF = "TicketItemModifier";
	public static String PROP_ID = "id";
	public static String PROP_ITEM_ID = "itemId";
	public static String PROP_GROUP_ID = "groupId";
	public static String PROP_PAGE_ITEM_ID = "pageItemId";
	public static String PROP_ITEM_COUNT = "itemCount";
	public static String PROP_ITEM_QUANTITY = "itemQuantity";
	public static String PROP_NAME = "name";
	public static String PROP_UNIT_PRICE = "unitPrice";
	public static String PROP_TOTAL_AMOUNT = "totalAmount";
	public static String PROP_MODIFIER_TYPE = "modifierType";
	public static String PROP_TAX_INCLUDED = "taxIncluded";
	public static String PROP_ADJUSTED_DISCOUNT = "adjustedDiscount";
	public static String PROP_ADJUSTED_SUBTOTAL = "adjustedSubtotal";
	public static String PROP_ADJUSTED_TAX = "adjustedTax";
	public static String PROP_ADJUSTED_TOTAL = "adjustedTotal";
	public static String PROP_ADJUSTED_UNIT_PRICE = "adjustedUnitPrice";
	public static String PROP_INFO_ONLY = "infoOnly";
	public static String PROP_IS_DEFAULT = "isDefault";
	public static String PROP_SECTION_NAME = "sectionName";
	public static String PROP_MULTIPLIER_NAME = "multiplierName";
	public static String PROP_SHOULD_PRINT_TO_KITCHEN = "shouldPrintToKitchen";
	public static String PROP_STATUS = "status";
	public static String PROP_SHOULD_SECTION_WISE_PRICE = "shouldSectionWisePrice";
	public static String PROP_FRACTIONAL_UNIT = "fractionalUnit";
	public static String PROP_SUB_TOTAL_AMOUNT = "subTotalAmount";
	public static String PROP_DISCOUNT_AMOUNT = "discountAmount";
	public static String PROP_TAX_AMOUNT = "taxAmount";
	public static String PROP_PRINTED_TO_KITCHEN = "printedToKitchen";
	public static String PROP_IS_DEFAULT_MODIFIER = "isDefaultModifier";
	public static String PROP_TAXES_PROPERTY = "taxesProperty";
	public static String PROP_TICKET_ITEM = "ticketItem";

	// primary key
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String itemId;
	@DatabaseField
	private String groupId;
	@DatabaseField
	private String pageItemId;
	@DatabaseField
	private Integer itemCount;
	@DatabaseField
	private Double itemQuantity;
	@DatabaseField
	private String name;
	@DatabaseField
	private Double unitPrice;
	@DatabaseField
	private Double unitCost;
	@DatabaseField
	private Double totalCost;
	@DatabaseField
	private Integer modifierType;
	@DatabaseField
	private Double subTotalAmount;
	@DatabaseField
	private Double discountAmount;
	@DatabaseField
	private Double serviceCharge;
	@DatabaseField
	private Double taxAmount;
	@DatabaseField
	private Double taxExemptAmount;
	@DatabaseField
	private Double totalAmount;
	@DatabaseField
	private Boolean taxIncluded;
	@DatabaseField
	private Double adjustedUnitPrice;
	@DatabaseField
	private Double adjustedDiscount;
	@DatabaseField
	private Double adjustedSubtotal;
	@DatabaseField
	private Double adjustedTax;
	@DatabaseField
	private Double adjustedTotal;
	@DatabaseField
	private Boolean infoOnly;
	@DatabaseField
	private Boolean isDefault;
	@DatabaseField
	private String sectionName;
	@DatabaseField
	private String multiplierName;
	@DatabaseField
	private Boolean shouldPrintToKitchen;
	@DatabaseField
	private String status;
	@DatabaseField
	private Boolean shouldSectionWisePrice;
	@DatabaseField
	private Boolean fractionalUnit;
	@DatabaseField
	private Boolean printedToKitchen;
	@DatabaseField
	private Boolean isDefaultModifier;
	@DatabaseField
	private String taxesProperty;

	private TicketItem ticketItem;

	/**
	 * Holds the cached hash, with Integer.MIN_VALUE meaning not yet computed. The field is not
	 * transient, so a serialized copy carries the cached value with it.
	 */
	private int hashCode = Integer.MIN_VALUE;

	/**
	 * ORMLite needs this no-argument constructor to build the objects for the rows it reads.
	 */
	public BaseTicketItemModifier() {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseTicketItemModifier(String id) {
		// The id is set before initialize runs, so a subclass override of initialize can already
		// read it.
		this.setId(id);
		initialize();
	}

	/**
	 * Empty hook for subclasses to override; both constructors call it as their last step.
	 */
	protected void initialize() {
	}

	/**
	 * Return the unique identifier of this class
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set the unique identifier of this class
	 * 
	 * @param id
	 *            the new ID
	 */
	public void setId(String id) {
		this.id = id;
		// Clearing the cache makes the next hashCode call recompute from the new id. An object
		// already stored in a hash set or map under the old hash will not be found there after the
		// id changes.
		this.hashCode = Integer.MIN_VALUE;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getPageItemId() {
		return pageItemId;
	}

	public void setPageItemId(String pageItemId) {
		this.pageItemId = pageItemId;
	}

	public Integer getItemCount() {
		// A null count reads as 0, so callers never unbox null; the column itself stays null until
		// it is set.
		return (itemCount == null) ? 0 : itemCount;
	}

	public void setItemCount(Integer itemCount) {
		this.itemCount = itemCount;
	}

	public Double getItemQuantity() {
		// The int literal 0 is widened, so a null quantity reads as 0.0.
		return (itemQuantity == null) ? 0 : itemQuantity;
	}

	public void setItemQuantity(Double itemQuantity) {
		this.itemQuantity = itemQuantity;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getUnitPrice() {
		return (unitPrice == null) ? 0 : unitPrice;
	}

	public void setUnitPrice(Double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public Double getUnitCost() {
		return (unitCost == null) ? 0 : unitCost;
	}

	public void setUnitCost(Double unitCost) {
		this.unitCost = unitCost;
	}

	public Double getTotalCost() {
		return (totalCost == null) ? 0 : totalCost;
	}

	public void setTotalCost(Double totalCost) {
		this.totalCost = totalCost;
	}

	public Integer getModifierType() {
		return (modifierType == null) ? 0 : modifierType;
	}

	public void setModifierType(Integer modifierType) {
		this.modifierType = modifierType;
	}

	public Double getSubTotalAmount() {
		return (subTotalAmount == null) ? 0 : subTotalAmount;
	}

	public void setSubTotalAmount(Double subTotalAmount) {
		this.subTotalAmount = subTotalAmount;
	}

	public Double getDiscountAmount() {
		return (discountAmount == null) ? 0 : discountAmount;
	}

	public void setDiscountAmount(Double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public Double getTaxAmount() {
		return (taxAmount == null) ? 0 : taxAmount;
	}

	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public Double getTaxExemptAmount() {
		return (taxExemptAmount == null) ? 0 : taxExemptAmount;
	}

	public void setTaxExemptAmount(Double taxExemptAmount) {
		this.taxExemptAmount = taxExemptAmount;
	}

	public Double getTotalAmount() {
		return (totalAmount == null) ? 0 : totalAmount;
	}

	public void setTotalAmount(Double totalAmount) {
		this.totalAmount = totalAmount;
	}

	/**
	 * The is- and get- forms both exist and return the same value, with null reading as false.
	 */
	public Boolean isTaxIncluded() {
		return (taxIncluded == null) ? false : taxIncluded;
	}

	public Boolean getTaxIncluded() {
		return (taxIncluded == null) ? false : taxIncluded;
	}

	public void setTaxIncluded(Boolean taxIncluded) {
		this.taxIncluded = taxIncluded;
	}

	public Double getAdjustedUnitPrice() {
		return (adjustedUnitPrice == null) ? 0 : adjustedUnitPrice;
	}

	public void setAdjustedUnitPrice(Double adjustedUnitPrice) {
		this.adjustedUnitPrice = adjustedUnitPrice;
	}

	public Double getAdjustedDiscount() {
		return (adjustedDiscount == null) ? 0 : adjustedDiscount;
	}

	public void setAdjustedDiscount(Double adjustedDiscount) {
		this.adjustedDiscount = adjustedDiscount;
	}

	public Double getAdjustedSubtotal() {
		return (adjustedSubtotal == null) ? 0 : adjustedSubtotal;
	}

	public void setAdjustedSubtotal(Double adjustedSubtotal) {
		this.adjustedSubtotal = adjustedSubtotal;
	}

	public Double getAdjustedTax() {
		return (adjustedTax == null) ? 0 : adjustedTax;
	}

	public void setAdjustedTax(Double adjustedTax) {
		this.adjustedTax = adjustedTax;
	}

	public Double getAdjustedTotal() {
		return (adjustedTotal == null) ? 0 : adjustedTotal;
	}

	public void setAdjustedTotal(Double adjustedTotal) {
		this.adjustedTotal = adjustedTotal;
	}

	public Boolean isInfoOnly() {
		return (infoOnly == null) ? false : infoOnly;
	}

	public Boolean getInfoOnly() {
		return (infoOnly == null) ? false : infoOnly;
	}

	public void setInfoOnly(Boolean infoOnly) {
		this.infoOnly = infoOnly;
	}

	public Boolean isIsDefault() {
		return (isDefault == null) ? false : isDefault;
	}

	public Boolean getIsDefault() {
		return (isDefault == null) ? false : isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getMultiplierName() {
		return multiplierName;
	}

	public void setMultiplierName(String multiplierName) {
		this.multiplierName = multiplierName;
	}

	public Boolean isShouldPrintToKitchen() {
		// Unlike the other flags, a null value reads as true here, so a modifier prints to the
		// kitchen unless the flag was explicitly set to false. getShouldPrintToKitchenDefaultValue
		// reports the same default as a string.
		return (shouldPrintToKitchen == null) ? true : shouldPrintToKitchen;
	}

	public Boolean getShouldPrintToKitchen() {
		return (shouldPrintToKitchen == null) ? true : shouldPrintToKitchen;
	}

	public void setShouldPrintToKitchen(Boolean shouldPrintToKitchen) {
		this.shouldPrintToKitchen = shouldPrintToKitchen;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean isShouldSectionWisePrice() {
		return (shouldSectionWisePrice == null) ? false
				: shouldSectionWisePrice;
	}

	public Boolean getShouldSectionWisePrice() {
		return (shouldSectionWisePrice == null) ? false
				: shouldSectionWisePrice;
	}

	public void setShouldSectionWisePrice(Boolean shouldSectionWisePrice) {
		this.shouldSectionWisePrice = shouldSectionWisePrice;
	}

	public Boolean isFractionalUnit() {
		return (fractionalUnit == null) ? false : fractionalUnit;
	}

	public Boolean getFractionalUnit() {
		return (fractionalUnit == null) ? false : fractionalUnit;
	}

	public void setFractionalUnit(Boolean fractionalUnit) {
		this.fractionalUnit = fractionalUnit;
	}

	public Boolean isPrintedToKitchen() {
		return (printedToKitchen == null) ? false : printedToKitchen;
	}

	public Boolean getPrintedToKitchen() {
		return (printedToKitchen == null) ? false : printedToKitchen;
	}

	public void setPrintedToKitchen(Boolean printedToKitchen) {
		this.printedToKitchen = printedToKitchen;
	}

	public Boolean isIsDefaultModifier() {
		return (isDefaultModifier == null) ? false : isDefaultModifier;
	}

	public Boolean getIsDefaultModifier() {
		return (isDefaultModifier == null) ? false : isDefaultModifier;
	}

	public void setIsDefaultModifier(Boolean isDefaultModifier) {
		this.isDefaultModifier = isDefaultModifier;
	}

	public String getTaxesProperty() {
		return taxesProperty;
	}

	public void setTaxesProperty(String taxesProperty) {
		this.taxesProperty = taxesProperty;
	}

	public TicketItem getTicketItem() {
		return ticketItem;
	}

	public void setTicketItem(TicketItem ticketItem) {
		this.ticketItem = ticketItem;
	}

	/**
	 * The type check is against the concrete TicketItemModifier type, not this base class.
	 */
	public boolean equals(Object obj) {
		if (null == obj)
			return false;
		if (!(obj instanceof TicketItemModifier))
			return false;
		else {
			TicketItemModifier mObj = (TicketItemModifier) obj;
			// If either side has no id yet, only the very same instance counts as equal, so two
			// unsaved modifiers with identical fields stay distinct.
			if (null == this.getId() || null == mObj.getId())
				return (this == obj);
			else
				return (this.getId().equals(mObj.getId()));
		}
	}

	/**
	 * The hash is computed once per id and then cached. For example, with id "A" (String hash 65)
	 * the hashed string is the runtime class's full name followed by ":65". While the id is null,
	 * the identity hash is returned and nothing is cached, so the object's hash changes once an id
	 * is assigned.
	 */
	public int hashCode() {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId())
				return super.hashCode();
			else {
				// getClass() gives the runtime subclass, so instances of different subclasses that
				// share an id get different hashes.
				String hashStr = this.getClass().getName() + ":"
						+ this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	/**
	 * Sorts in descending hash order: this object comes after any object with a larger hash. Two
	 * objects with different ids whose hashes collide compare as 0, and a null argument throws
	 * NullPointerException from obj.hashCode().
	 */
	public int compareTo(Object obj) {
		if (obj.hashCode() > this.hashCode())
			return 1;
		else if (obj.hashCode() < this.hashCode())
			return -1;
		else
			return 0;
	}

	public String toString() {
		return super.toString();
	}

	/**
	 * Returns the stored value unchanged, so the result can be null, unlike the other amount
	 * getters, which map null to 0. Callers doing arithmetic with it have to check for null.
	 */
	public Double getServiceCharge() {
		return serviceCharge;
	}

	public void setServiceCharge(Double serviceCharge) {
		this.serviceCharge = serviceCharge;
	}

	/**
	 * Gives the string form of the null default used by isShouldPrintToKitchen and
	 * getShouldPrintToKitchen.
	 */
	public static String getShouldPrintToKitchenDefaultValue() {
		return "true";
	}

}
