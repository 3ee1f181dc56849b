package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.ext.KitchenStatus;

import java.io.Serializable;

/**
 * A free-text instruction for the kitchen on one ticket item. It has no table: the item keeps its
 * instructions as JSON in its cookingInstructionsProperty (TicketItem.buildCoookingInstructions).
 */
public class TicketItemCookingInstruction implements ITicketItem, Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private String ticketItemId;
	private Boolean printedToKitchen;
	private int tableRowNum;

	public TicketItemCookingInstruction() {
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTicketItemId() {
		return ticketItemId;
	}

	public void setTicketItemId(String ticketItemId) {
		this.ticketItemId = ticketItemId;
	}

	@Override
	public Boolean isPrintedToKitchen() {
		return printedToKitchen == null ? false : printedToKitchen;
	}

	public void setPrintedToKitchen(Boolean printedToKitchen) {
		this.printedToKitchen = printedToKitchen;
	}

	public int getTableRowNum() {
		return tableRowNum;
	}

	public void setTableRowNum(int tableRowNum) {
		this.tableRowNum = tableRowNum;
	}

	/**
	 * Shown under its item, like a modifier: "  * Well done".
	 */
	@Override
	public String getNameDisplay() {
		return "  * " + getDescription();
	}

	@Override
	public String getItemCode() {
		return null;
	}

	@Override
	public String getItemQuantityDisplay() {
		return null;
	}

	@Override
	public String getUnitPriceDisplay() {
		return null;
	}

	@Override
	public String getSubTotalAmountDisplay() {
		return null;
	}

	@Override
	public Double getSubtotalAmount() {
		return 0.0;
	}

	@Override
	public String getTaxAmountWithoutModifiersDisplay() {
		return null;
	}

	@Override
	public KitchenStatus getKitchenStatusValue() {
		return null;
	}

	@Override
	public boolean canAddAdOn() {
		return false;
	}

	@Override
	public boolean canVoid() {
		return false;
	}

	@Override
	public boolean canAddDiscount() {
		return false;
	}

	@Override
	public boolean canAddCookingInstruction() {
		return false;
	}

	/**
	 * An instruction is saved with its item, so it counts as saved once it belongs to a stored one.
	 */
	@Override
	public boolean isSaved() {
		return getTicketItemId() != null;
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
