package com.pelbeno.siiopa.dialog;

import static com.pelbeno.siiopa.SmtpListener.receiveMail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.util.DataProvider;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * A Take Out ticket of a Coffee and a Soda paid in cash is mailed from the completion dialog to a customer made
 * on the way (a mistyped address refused first); the mail reaches an SMTP listener on loopback, and with the
 * listener gone a second mail fails.
 */
public class MailJobTest extends JobTest {

	@Test
	public void receiptMailedToANewCustomer() throws Exception {
		try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			smtp.setSoTimeout(30000);
			Activity order = startOrder(signIn(), "Take Out");
			AppConfig.put(AppConfig.MAIL_SMTP_HOST, "127.0.0.1");
			AppConfig.putInt(AppConfig.MAIL_SMTP_PORT, smtp.getLocalPort());
			clickText(order, "Beverage");
			addItem(order, "Coffee");
			addItem(order, "Soda");
			// Coffee 1.99 + Soda 1.49 = 3.48, tax 10% = 0.348 -> 0.35, total 3.83, paid exactly in cash
			click(order, R.id.btnSettle);
			click(order, R.id.btnCash);
			Activity paid = follow(order);
			click(paid, R.id.btnEmail);
			click(shownDialog().findViewById(R.id.btn_yes)); // no customer yet: pick one
			Activity customers = follow(paid);
			click(customers, R.id.btnNewCustomer);
			Dialog form = shownDialog();
			EditText email = form.findViewById(R.id.email);
			((EditText) form.findViewById(R.id.first_name)).setText("Ann");
			email.setText("ann.example.com");
			click(form.findViewById(R.id.btnOk));
			assertEquals(app.getString(R.string.Enter_Valid_Email_Message), String.valueOf(email.getError()));
			email.setText("ann@example.com");
			click(form.findViewById(R.id.btnOk));
			assertNull(shownDialog());
			click(customers, R.id.btnOk);
			returnResult(customers);

			MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()),
					new ByteArrayInputStream(receiveMail(smtp).getBytes(StandardCharsets.UTF_8)));
			assertEquals("ann@example.com", mail.getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals(EMAIL, mail.getFrom()[0].toString());
			assertEquals(app.getString(R.string.transactionCmp_mail_title), mail.getSubject());
			String body = String.valueOf(mail.getContent());
			assertTrue(body, body.matches("(?s).*Coffee.*\\$1\\.99.*Soda.*\\$1\\.49.*<b>Total</b>.*<b>\\$3\\.83</b>.*"));
			runUntil(() -> shownDialog() != null, "the mail's outcome");
			assertEquals(app.getString(R.string.transactionCmp_mail_success_response) + " \"ann@example.com\"",
					text(shownDialog().getWindow().getDecorView(), R.id.textMSG));
			List<Customer> stored = DataProvider.get().findCustomerByNameOrMobileNo("Ann");
			assertEquals("ann@example.com", stored.get(0).getEmail());

			// With the mail server gone, mailing again (to the ticket's customer now) reports the failure.
			click(shownDialog().findViewById(R.id.btn_ok));
			smtp.close();
			click(paid, R.id.btnEmail);
			runUntil(() -> shownDialog() != null, "the failed mail's outcome");
			assertEquals(app.getString(R.string.transactionCmp_mail_error_response),
					text(shownDialog().getWindow().getDecorView(), R.id.textMSG));
		}
	}
}
