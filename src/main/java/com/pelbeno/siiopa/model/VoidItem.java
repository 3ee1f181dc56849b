/*
 * Record of a voided ticket item, covering reason, waste flag, quantity, price, tax and who voided
 * it on which terminal. The voiding user and the terminal are stored as ids. Their objects are
 * loaded through DataProvider on first get and then kept on the base class. The setters write the
 * object and the id together.
 */
package com.pelbeno.siiopa.model;

import com.j256.ormlite.field.DatabaseField;
import com.pelbeno.siiopa.model.base.BaseVoidItem;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.List;

public class VoidItem extends BaseVoidItem {

	private static final long serialVersionUID = 1L;
	/**
	 * Persisted id of the item that was voided.
	 */
	@DatabaseField
	private String itemId;
	private boolean cooked;
	private Double taxAmount;
	@DatabaseField
	private String voidByUserId;
	@DatabaseField
	private Integer terminalId;
	private List<VoidItem> voidedModifiers;

	public VoidItem() {
		super();
	}

	public VoidItem(String id) {
		super(id);
	}

	/**
	 * Sets only reason, waste flag and quantity; id, price and links stay unset.
	 */
	public VoidItem(String reason,
			boolean itemWasted,
			double quantity) {
		this.setVoidReason(reason);
		this.setItemWasted(itemWasted);
		this.setQuantity(quantity);
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public boolean isCooked() {
		return cooked;
	}

	public void setCooked(boolean cookingStage) {
		this.cooked = cookingStage;
	}

	public Double getTaxAmount() {
		// A null tax reads as 0.
		return taxAmount == null ? new Double(0) : taxAmount;
	}

	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = taxAmount;
	}

	@Override
	public void setTotalPrice(Double totalPrice) {
	    // Rounds through NumberUtil before storing, so the base class never holds the unrounded
	    // value.
	    totalPrice = NumberUtil.roundToTwoDigit(totalPrice);
		super.setTotalPrice(totalPrice);
	}

	public void setVoidModifiers(List<VoidItem> voidedModifiers) {
		this.voidedModifiers = voidedModifiers;
	}

	public List<VoidItem> getVoidedModifiers() {
		return voidedModifiers;
	}

	@Override
	public void setVoidByUser(User user) {
		super.setVoidByUser(user);
		if (user != null) {
			this.setVoidByUserId(user.getId());
		}
	}

	@Override
	public User getVoidByUser() {
		if (StringUtils.isEmpty(getVoidByUserId()))
			return null;
		if(super.getVoidByUser() != null){
			return super.getVoidByUser();
		}
		User voidByUser = DataProvider.getInstance().getUserById(getVoidByUserId());
		super.setVoidByUser(voidByUser);
		return voidByUser;
	}

	@Override
	public void setTerminal(Terminal terminal) {
		super.setTerminal(terminal);
		if (terminal != null) {
			setTerminalId(terminal.getId());
		}
	}

	@Override
	public Terminal getTerminal() {
		if (getTerminalId() == null) {
			return null;
		}
		if(super.getTerminal() != null){
			return super.getTerminal();
		}
		Terminal terminal = DataProvider.get().getTerminal(getTerminalId());
		super.setTerminal(terminal);
		return terminal;
	}

	public String getVoidByUserId() {
		return voidByUserId;
	}

	public void setVoidByUserId(String voidByUserId) {
		this.voidByUserId = voidByUserId;
	}

	public Integer getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(Integer integer) {
		this.terminalId = integer;
	}
}
