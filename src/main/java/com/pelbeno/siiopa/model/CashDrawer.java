package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseCashDrawer;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.NumberUtil;

/**
 * A cash drawer assigned to a user on a terminal, from its assignment until it is closed.
 * CashDrawerDAO fills its totals from the drawer's transactions; calculate works out the rest.
 */
public class CashDrawer extends BaseCashDrawer {
	private static final long serialVersionUID = 1L;

	public CashDrawer() {
		super();
	}

	public CashDrawer(String id) {
		super(id);
	}

	/**
	 * Closing a drawer stamps its report time, so a drawer with a report time is closed.
	 */
	public boolean isClosed() {
		return getReportTime() != null;
	}

	public User getAssignedUser() {
		return DataProvider.get().getUserById(getAssignedUserId());
	}

	public void setAssignedUser(User user) {
		setAssignedUserId(user == null ? null : user.getId());
	}

	public void setAssignedBy(User user) {
		setAssignedByUserId(user == null ? null : user.getId());
	}

	public void setClosedBy(User user) {
		setClosedByUserId(user == null ? null : user.getId());
	}

	public Terminal getTerminal() {
		return DataProvider.get().getTerminalById(getTerminalId());
	}

	public void setTerminal(Terminal terminal) {
		setTerminalId(terminal == null ? null : terminal.getId());
	}

	/**
	 * Stored as the type number: 0 for a drawer, 1 for a staff bank.
	 */
	public void setDrawerType(DrawerType drawerType) {
		setType(drawerType == null ? null : drawerType.getTypeNumber());
	}

	public DrawerType getDrawerType() {
		return DrawerType.fromInt(getType());
	}

	/**
	 * Works out the derived totals from the receipt totals and the begin cash:
	 * <ul>
	 * <li>gross receipts: cash, credit card, debit card, customer account and custom payment
	 * receipts;</li>
	 * <li>receipt differential: gross receipts less net sales;</li>
	 * <li>tips differential: cash and charged tips less the tips paid out;</li>
	 * <li>drawer accountable, the cash the drawer must hold: cash receipts less tips paid, pay outs
	 * and refunds, plus the begin cash, less the drawer bleeds. For example cash 100, pay out 10,
	 * begin cash 50 and a bleed of 30 give 110.</li>
	 * </ul>
	 */
	public void calculate() {
		double grossReceipts = getCashReceiptAmount() + getCreditCardReceiptAmount() + getDebitCardReceiptAmount()
				+ getCustomerPaymentAmount() + getCustomPaymentAmount();
		setGrossReceipts(NumberUtil.round(grossReceipts));
		setReceiptDifferential(NumberUtil.round(grossReceipts - getNetSales()));
		setTipsDifferential(NumberUtil.round(getCashTips() + getChargedTips() - getTipsPaid()));

		double accountable = getCashReceiptAmount() - getTipsPaid() - getPayOutAmount() - getRefundAmount()
				+ getBeginCash() - getDrawerBleedAmount();
		setDrawerAccountable(NumberUtil.round(accountable));
	}
}
