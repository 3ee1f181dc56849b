package com.pelbeno.siiopa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.dao.CustomerDAO;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/**
 * From a Take Out ticket's customer button: two customers added, found by name and by phone, one picked for the
 * ticket and shown on it; a customer without a first name is refused, and one given another's number keeps its own record.
 */
public class CustomersJobTest extends JobTest {

	@Test
	public void customersAddedFoundAndPickedForTicket() throws Exception {
		HomeViewActivity home = signIn();
		Activity order = startOrder(home, "Take Out");
		addItem(order, "Coffee");
		click(order, R.id.btnOrder);
		click(order, R.id.btnCustomer);
		Activity customers = follow(order);
		assertSame(CustomerViewActivity.class, customers.getClass());

		click(customers, R.id.btnNewCustomer);
		Dialog form = shownDialog();
		((EditText) form.findViewById(R.id.last_name)).setText("Smith");
		form.findViewById(R.id.btnOk).performClick();
		assertEquals(customers.getString(R.string.Enter_First_Name), String.valueOf(((EditText) form.findViewById(R.id.first_name)).getError()));
		assertTrue(form.isShowing());
		assertTrue(CustomerDAO.getInstance().findAllCustomers().isEmpty());
		addCustomer(form, "Alice", "Smith", "5550101");
		click(customers, R.id.btnNewCustomer);
		addCustomer(shownDialog(), "Bob", "Jones", "5550202");

		SearchView search = customers.findViewById(R.id.customerSearchView);
		search.setQuery("Ali", false);
		ShadowLooper.idleMainLooper();
		String found = texts(customers.findViewById(R.id.customer_list));
		assertTrue(found, found.contains("Alice Smith\n5550101") && !found.contains("Bob"));
		// Bob, selected as he was added, is not among the found: Alice, in his row's place, is not selected.
		assertFalse(((RadioButton) rowOf(customers.findViewById(R.id.customer_list), "Alice Smith").findViewById(R.id.rbSelection)).isChecked());
		search.setQuery("0202", false);
		ShadowLooper.idleMainLooper();
		found = texts(customers.findViewById(R.id.customer_list));
		assertTrue(found, found.contains("Bob Jones\n5550202") && !found.contains("Alice"));
		search.setQuery("", false);
		ShadowLooper.idleMainLooper();
		found = texts(customers.findViewById(R.id.customer_list));
		assertTrue(found, found.contains("Alice Smith") && found.contains("Bob Jones"));
		// Alice takes Bob's number: her record is saved under her own id, and Bob's stays.
		clickRow(customers, "Alice Smith");
		click(customers, R.id.btnEditCustomer);
		Dialog edit = shownDialog();
		assertEquals("Alice", ((EditText) edit.findViewById(R.id.first_name)).getText().toString());
		((EditText) edit.findViewById(R.id.mobile_no)).setText("5550202");
		edit.findViewById(R.id.btnOk).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, CustomerDAO.getInstance().findCustomerByNameOrMobileNo("5550202").size());
		clickRow(customers, "Bob Jones");
		click(customers, R.id.btnOk);
		returnResult(customers);
		assertEquals("Bob Jones", ((TextView) order.findViewById(R.id.btnCustomer)).getText().toString());

		Ticket ticket = OrderController.getTicket();
		click(order, R.id.btnSettleOrder);
		click(order, R.id.btnHold);
		Customer bob = CustomerDAO.getInstance().findCustomerByNameOrMobileNo("Bob").get(0);
		assertEquals(bob.getId(), TicketDAO.getInstance().loadFullTicketById(ticket.getId()).getCustomerId());
		assertEquals(2, CustomerDAO.getInstance().findAllCustomers().size());
	}

	/** Fills the new customer form and saves it. */
	private static void addCustomer(Dialog form, String firstName, String lastName, String mobile) {
		((EditText) form.findViewById(R.id.first_name)).setText(firstName);
		((EditText) form.findViewById(R.id.last_name)).setText(lastName);
		((EditText) form.findViewById(R.id.mobile_no)).setText(mobile);
		form.findViewById(R.id.btnOk).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(form.isShowing());
	}
}
