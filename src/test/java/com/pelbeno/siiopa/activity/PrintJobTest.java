package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Wi-Fi printer is set on the printer settings screen to a port on loopback where the test reads what arrives;
 * a Take Out ticket of a Coffee and a Soda is sent to the kitchen (a second send is refused), paid in cash and its
 * receipt printed from the completion dialog; with the printer gone, printing again says it is not found.
 */
public class PrintJobTest extends JobTest {

	@Test
	public void kitchenTicketAndReceiptReachTheWifiPrinter() throws Exception {
		List<String> printed = new CopyOnWriteArrayList<>();
		try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			Thread reader = new Thread(() -> {
				try {
					while (true) {
						try (Socket job = printer.accept(); InputStream in = job.getInputStream()) {
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							in.transferTo(bytes);
							printed.add(bytes.toString(StandardCharsets.ISO_8859_1));
						}
					}
				} catch (Exception closed) {
					// the test is over
				}
			});
			reader.setDaemon(true);
			reader.start();

			HomeViewActivity home = signIn();
			Activity settings = startOrder(home, "Settings"); // asks for a PIN as an order does
			clickRow(settings, "Print Configuration");
			Activity printerSettings = follow(settings);
			click(printerSettings, R.id.rbWifi);
			type(printerSettings, R.id.tfPrinterIpAddress, "127.0.0.1");
			type(printerSettings, R.id.tfPrinterPort, String.valueOf(printer.getLocalPort()));
			click(printerSettings, R.id.btnOk);
			assertTrue(printerSettings.isFinishing());
			settings.onBackPressed(); // back to home

			Activity order = startOrder(home, "Take Out");
			clickText(order, "Beverage");
			addItem(order, "Coffee");
			addItem(order, "Soda");
			click(order, R.id.btnSentToKitchen);
			runUntil(() -> printed.size() == 1 && order.findViewById(R.id.btnSentToKitchen).isEnabled(), "the kitchen ticket sent");
			String kitchen = printed.get(0);
			assertTrue(kitchen, kitchen.contains("Coffee") && kitchen.contains("Soda"));
			click(order, R.id.btnSentToKitchen);
			assertEquals(app.getString(R.string.Item_Already_Sent_To_Kitchen),
					text(shownDialog().getWindow().getDecorView(), R.id.textMSG));
			click(shownDialog().findViewById(R.id.btn_Close));

			// Coffee 1.99 + Soda 1.49 = 3.48, tax 10% = 0.348 -> 0.35, total 3.83, paid exactly in cash
			click(order, R.id.btnSettle);
			click(order, R.id.btnCash);
			Activity paid = follow(order);
			click(paid, R.id.btnPrint);
			runUntil(() -> printed.size() == 2, "the receipt");
			String receipt = printed.get(1);
			assertTrue(receipt, receipt.matches("(?s).*Coffee.*1\\.99.*Soda.*1\\.49.*Subtotal\\$ *3\\.48.*Tax\\$ *0\\.35.*Total\\$ *3\\.83.*"));
			assertTrue(receipt, receipt.matches("(?s).*CASH\\$ *3\\.83.*Due\\$ *0\\.00.*"));

			printer.close(); // the printer switched off: printing again tells so
			click(paid, R.id.btnPrint);
			runUntil(() -> app.getString(R.string.wifi_not_found_msg).equals(ShadowToast.getTextOfLatestToast()), "printer not found");
		}
	}
}
