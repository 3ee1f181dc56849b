package com.pelbeno.siiopa.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.RefundTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import org.junit.Test;

/**
 * A Take Out ticket of a Coffee and a Soda is paid 3.00 in cash, the paid Coffee is returned and the overpaid
 * part refunded in cash behind an administrator's PIN (a refund above the refundable refused first), which closes the
 * ticket; the transaction list and the order info show the payment.
 */
public class RefundJobTest extends JobTest {

	@Test
	public void cashRefundOfAReturnedItem() throws Exception {
		Activity order = startOrder(signIn(), "Take Out");
		clickText(order, "Beverage");
		addItem(order, "Coffee");
		addItem(order, "Soda");
		click(order, R.id.btnSettle);
		// Coffee 1.99 + Soda 1.49 = 3.48, tax 10% = 0.348 -> 0.35, total 3.83
		assertEquals("3.83", text(order, R.id.tfDueAmount));
		type(order, R.id.tfTenderedAmount, "3.00");
		click(order, R.id.btnCash);
		Activity paid = follow(order);
		assertEquals("$3.83", text(paid, R.id.rowValue1));
		assertEquals("$3.00", text(paid, R.id.rowValue3));
		assertEquals("$0.83", text(paid, R.id.rowValue4));
		click(paid, R.id.btnClose);
		returnResult(paid);
		assertEquals("0.83", text(order, R.id.tfDueAmount));

		click(order, R.id.btnTransactions);
		Activity transactions = follow(order);
		assertEquals("CASH\n3.00\n", texts(transactions.findViewById(R.id.transaction_list)));
		click(transactions, R.id.btnOk);
		returnResult(transactions);
		click(order, R.id.extra_menu); // the more buttons
		click(order, R.id.btnOrderDetails);
		Activity info = follow(order);
		assertTrue(texts(info.findViewById(R.id.ticket_item_list)).matches("(?s)Coffee\n1.99\n.*Soda\n1.49\n.*"));
		assertEquals("3.83", text(info, R.id.lblTotalAmount));
		assertEquals("CASH$", text(info, R.id.lblPaymentSummaryText));
		assertEquals("3.00", text(info, R.id.lblPaymentSummaryAmount));
		assertEquals("0.83", text(info, R.id.lblDueAmount));
		click(info, R.id.btnCancel);

		// The paid Coffee is returned (its row's Delete shows on a long press), with a new reason.
		click(order, R.id.btnViewOrder);
		View coffee = findText(order.findViewById(R.id.ticket_item_list), "Coffee");
		coffee.performLongClick();
		idle();
		while (coffee.findViewById(R.id.btnRemove) == null) {
			coffee = (View) coffee.getParent();
		}
		click(coffee.findViewById(R.id.btnRemove));
		Activity reason = follow(order);
		assertEquals("Return Coffee", text(reason, R.id.lblTitle));
		click(reason, R.id.btnAddNewVoidReason);
		Activity input = follow(reason);
		type(input, R.id.textInput, "Spilled");
		click(input, R.id.btnOk);
		returnResult(input);
		click(reason, R.id.btnOk);
		returnResult(reason);

		// Soda 1.49 + tax 0.149 -> 0.15 = 1.64 against 3.00 paid: 1.36 to refund
		click(order, R.id.btnSettleOrder);
		assertEquals("Refundable", text(order, R.id.lblDueAmount));
		assertEquals("-1.36", text(order, R.id.tfDueAmount));
		type(order, R.id.tfTenderedAmount, "2.00");
		click(order, R.id.btnCash);
		enterPin("1234"); // Sam Taylor's, an administrator
		assertEquals("Refund cannot be greater than $1.36", text(shownDialog().getWindow().getDecorView(), R.id.textMSG));
		click(shownDialog().findViewById(R.id.btn_Close));

		type(order, R.id.tfTenderedAmount, "1.36");
		click(order, R.id.btnCash);
		enterPin("1234");
		Dialog refunded = shownDialog();
		assertEquals("Refunded  $1.36", text(refunded.getWindow().getDecorView(), R.id.textMSG));
		String ticketId = OrderController.getTicket().getId();
		click(refunded.findViewById(R.id.btn_ok));
		assertEquals("ITEMS", text(order, R.id.lblToolbarTitle)); // fully refunded: a new order on the items tab

		Ticket stored = TicketDAO.getInstance().loadFullTicketById(ticketId);
		assertTrue(stored.isRefunded());
		assertEquals(1.64, stored.getPaidAmount(), 0.001);
		assertEquals(0, stored.getDueAmount(), 0.001);
		// nothing due after the refund: the ticket is closed, no longer among the open tickets
		assertTrue(stored.isClosed());
		assertFalse(TicketDAO.getInstance().getOpenTicketIds().contains(ticketId));
		double cash = 0, refund = 0;
		for (PosTransaction transaction : stored.getTransactions()) {
			if (transaction instanceof RefundTransaction) {
				refund += transaction.getAmount();
			} else {
				cash += transaction.getAmount();
			}
		}
		assertEquals(3.00, cash, 0.001);
		assertEquals(1.36, refund, 0.001);
	}

	/** Types the PIN on the PIN pad's keys and presses OK. */
	private static void enterPin(String pin) {
		Dialog pad = shownDialog();
		for (char digit : pin.toCharArray()) {
			click(findText(pad.findViewById(R.id.num_keypad), String.valueOf(digit)));
		}
		click(pad.findViewById(R.id.btnOk));
	}
}
