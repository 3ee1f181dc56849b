/*
 * Drives the sign-up wizard from the login screen's link, page by page, with next() clicking the
 * wizard's next button and waiting until a view of the following page exists. runUntil waits on
 * work that finishes in the background, such as the country list and the server's country guess.
 * The test checks that a country typed by hand survives a trip back to the location page, that a
 * wrong SMS code writes no store JSON into the temporary folder, and that the right code writes
 * exactly one store file whose registerData carries the wizard's values.
 */
package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/**
 * Sign up through the setup wizard from the login screen's "Create an account": account, business, location,
 * currency, tax and sample data pages, then the SMS code the stand-in sends; a wrong code is refused, the right one
 * registers the store and the login screen comes back filled in.
 */
public class SignUpJobTest extends JobTest {

	@Test
	public void wizardRegistersStoreAndFillsLogin() throws Exception {
		Activity login = launch();
		click(login, R.id.link_signup);
		Activity wizard = follow(login);
		type(wizard, R.id.tfEmail, "new@example.com");
		type(wizard, R.id.tfPassword, "secret9");
		type(wizard, R.id.tfConfirmPassword, "secret9");
		next(wizard, R.id.tfBusinessName);
		type(wizard, R.id.tfBusinessName, "Corner Cafe");
		next(wizard, R.id.spBusinessType);
		next(wizard, R.id.tfAddressLine1);
		// The state field stays disabled until the country list has loaded, so its being enabled
		// shows the countries are ready before the default country is read.
		runUntil(() -> wizard.findViewById(R.id.cbState).isEnabled(), "the countries");
		assertEquals("United States", text(wizard, R.id.cbCountry));
		type(wizard, R.id.cbCountry, "Canada");
		type(wizard, R.id.tfAddressLine1, "1 Main Street");
		type(wizard, R.id.cbState, "Texas");
		type(wizard, R.id.cbCity, "Austin");
		type(wizard, R.id.tfPhone, "5550199");
		next(wizard, R.id.spCurrency);
		// Back on the location page, the country chosen stays once the server's guess is in.
		click(wizard, R.id.wizard_previous_button);
		// Going back rebuilds the location page, so the state view is looked up afresh on each
		// check and may be null until the page exists again.
		runUntil(() -> wizard.findViewById(R.id.cbState) != null && wizard.findViewById(R.id.cbState).isEnabled(), "the countries");
		CountDownLatch guessed = new CountDownLatch(1);
		// A task queued on AsyncTask's serial executor runs only after the tasks queued before it,
		// so once this latch reaches zero the server's country guess has run, and the Canada check
		// below shows it did not overwrite the typed country.
		AsyncTask.SERIAL_EXECUTOR.execute(guessed::countDown);
		runUntil(() -> guessed.getCount() == 0, "the server's country");
		assertEquals("Canada", text(wizard, R.id.cbCountry));
		type(wizard, R.id.cbCountry, "United States");
		type(wizard, R.id.tfPhone, "5550199");
		next(wizard, R.id.spCurrency);
		next(wizard, R.id.tfTaxRate);
		type(wizard, R.id.tfTaxRate, "8.25");
		next(wizard, R.id.rbYes);
		click(wizard, R.id.rbYes);
		// The code comes from the same step that clicks next on the sample-data page, which is the
		// click that requests the SMS.
		String code = smsCode(() -> {
			click(wizard, R.id.wizard_next_button);
			return null;
		});
		assertEquals("A verification code has been sent to +15550199.", text(wizard, R.id.lblVerificationMsg));

		// The typed code always differs from the real one: 000001 if the real code is 000000,
		// otherwise 000000.
		type(wizard, R.id.tfVerificationCode, code.equals("000000") ? "000001" : "000000");
		click(wizard, R.id.wizard_next_button);
		runUntil(() -> shownDialog() != null, "the error message");
		assertTrue(texts(shownDialog().getWindow().getDecorView()).contains("The registration code is not valid."));
		clickText(shownDialog().getWindow().getDecorView(), "OK");
		// No .json file in the folder means the refused code registered nothing.
		assertEquals(0, folder.getRoot().listFiles((dir, name) -> name.endsWith(".json")).length);

		type(wizard, R.id.tfVerificationCode, code);
		click(wizard, R.id.wizard_next_button);
		runUntil(() -> shownDialog() != null, "the registration");
		Dialog registered = shownDialog();
		assertTrue(texts(registered.getWindow().getDecorView()).contains("Registration successful."));
		clickText(registered.getWindow().getDecorView(), "OK");
		// Handing the wizard's result back to the login screen is what fills in the email and
		// password checked next.
		returnResult(wizard);
		assertEquals("new@example.com", text(login, R.id.input_email));
		assertEquals("secret9", text(login, R.id.input_password));

		File[] stores = folder.getRoot().listFiles((dir, name) -> name.endsWith(".json"));
		assertEquals(1, stores.length);
		JSONObject store = new JSONObject(new String(Files.readAllBytes(stores[0].toPath()), "UTF-8"));
		assertEquals("new@example.com", store.getString("email"));
		JSONObject sent = store.getJSONObject("registerData");
		// The six values are joined with "|" so that one assertion covers them all; taxRate is
		// read as a double, so it prints as 8.25.
		assertEquals("Corner Cafe|Texas|+15550199|USD|8.25|true", sent.getString("businessName") + "|" + sent.getString("state")
				+ "|" + sent.getString("phone") + "|" + sent.getString("currencyCode") + "|" + sent.getDouble("taxRate")
				+ "|" + sent.getString("createSampleData"));
		// Choosing Yes for sample data is what leaves ten MenuItem rows in the stored data.
		assertEquals(10, store.getJSONObject("data").getJSONObject("MenuItem").length());
	}

	/**
	 * Page changes are not immediate, so each step waits until a view of the next page exists
	 * before it types into that page.
	 */
	private static void next(Activity wizard, int viewOfNextPage) {
		click(wizard, R.id.wizard_next_button);
		runUntil(() -> wizard.findViewById(viewOfNextPage) != null, "the next page");
	}
}
