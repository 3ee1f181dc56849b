package com.pelbeno.siiopa.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.QRCodeScannerActivity;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Items added by scanning their barcodes from the order view's scan button: the scanner screen hands the code it
 * decodes (here given to its result handler as the camera's decoder would) back to the order view, which adds the item
 * with that barcode; a code no item has is answered "No item found." and leaves the ticket as it was.
 */
public class ScanJobTest extends JobTest {

	@Test
	public void scannedItems() throws Exception {
		OrderView order = startOrder(signIn(), "Take Out");
		Ticket ticket = OrderController.getTicket();
		scan(order, "1001");
		scan(order, "1002");
		scan(order, "4006381333931");
		assertEquals("No item found.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ticket.getTicketItems().size());

		// Coffee 1.99 + Soda 1.49 = 3.48; tax 10% 0.35 (0.348); total 3.83.
		click(order, R.id.btnOrder);
		String lines = texts(order.findViewById(R.id.ticket_item_list));
		assertTrue(lines, lines.contains("Coffee\n1\n$ 1.99") && lines.contains("Soda\n1\n$ 1.49"));
		assertEquals("3.48", ((TextView) order.findViewById(R.id.total)).getText().toString());
		assertEquals("3.83", ((TextView) order.findViewById(R.id.intotal)).getText().toString());
	}

	/** Opens the scanner from the order view, allows the camera, and lets it decode this code. */
	private void scan(OrderView order, String code) throws Exception {
		click(order, R.id.btnScanQrCode);
		QRCodeScannerActivity scanner = follow(order);
		allowPermissions(scanner);
		scanner.handleResult(new Result(code, null, null, BarcodeFormat.EAN_13));
		returnResult(scanner);
	}
}
