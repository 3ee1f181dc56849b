/*
 * Shows the customer list for choosing one, with search by name or mobile number and a dialog to
 * add or edit a customer. The list field is loaded from DataProvider before the adapter is built.
 * The adapter's selected index decides both which customer OK returns and which one edit opens.
 * The dialog writes onto the Customer object, saves it through DataManager, then places it in the
 * list and refreshes the adapter. OK returns the chosen customer, or null, as the "Customer" extra
 * with RESULT_OK; cancel and back return RESULT_CANCELED.
 */
package com.pelbeno.siiopa.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.adapter.recycler.CustomerListAdapter;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.GlobalIdGenerator;
import com.pelbeno.siiopa.model.dao.CustomerDAO;
import com.pelbeno.siiopa.model.util.DataManager;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CustomerViewActivity extends BaseViewActivity {

	private CustomerListAdapter listAdapter;
	/**
	 * Customers now shown; the adapter's selected index points into this list, so any replacement
	 * must also be passed to listAdapter.setCustomers.
	 */
	private List<Customer> list;
	/**
	 * Index of the customer named by the "Customer_id" extra, or -1 when there is no extra or no
	 * match.
	 */
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initToolbar(this);

		// Must run before the adapter is created and before the preselection loop, as both read
		// list.
		getCustomerListFromDB(null);

		((Button) findViewById(R.id.btnNewCustomer)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doAddNewCustomer();
			}
		});
		((Button) findViewById(R.id.btnEditCustomer)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doEditCustomer();
			}
		});

		SearchView customerSearchView = ((SearchView) findViewById(R.id.customerSearchView));
		customerSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String name) {
				// A submit for which StringUtils.isNotEmpty fails returns false and leaves the
				// list unchanged; only onQueryTextChange restores the full list.
				if (StringUtils.isNotEmpty(name)) {
					DataProvider dataProvider = DataProvider.get();
					list = dataProvider.findCustomerByNameOrMobileNo(name);
					listAdapter.setCustomers(list);
					return true;
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String name) {
				if (StringUtils.isNotEmpty(name)) {
					DataProvider dataProvider = DataProvider.get();
					list = dataProvider.findCustomerByNameOrMobileNo(name);
					listAdapter.setCustomers(list);
					return true;
				} else if(StringUtils.isEmpty(name)) {
					// An emptied query reloads every customer into both the field and the adapter.
					getCustomerListFromDB(null);
					listAdapter.setCustomers(list);
					return true;
				}
				return false;
			}
		});

		((Button) findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int selectedIndex = listAdapter.getSelectedIndex();
				// -1 means nothing is selected, and null is then returned as the extra.
				Customer selectedCustomer = selectedIndex != -1 ? list.get(selectedIndex) : null;

				Intent intent = new Intent();
				intent.putExtra("Customer", selectedCustomer);
				CustomerViewActivity.this.setResult(RESULT_OK, intent);
				CustomerViewActivity.this.finish();
			}
		});

		((Button) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});

		RecyclerView customers = (RecyclerView) findViewById(R.id.customer_list);
		customers.setLayoutManager(new LinearLayoutManager(this));
		listAdapter = new CustomerListAdapter(list);
		listAdapter.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				doEditCustomer();
				return true;
			}
		});

		String selectedCustomerId = getIntent().getStringExtra("Customer_id");
		if (StringUtils.isNotEmpty(selectedCustomerId)) {
			// There is no break, so if several entries share the id the last one is preselected.
			for (int i = 0; i < list.size(); i++) {
				Customer customer = list.get(i);
				if (StringUtils.isNotEmpty(customer.getId()) && customer.getId().equals(selectedCustomerId)) {
					position = i;
				}
			}
		}
		// -1 leaves no row selected.
		listAdapter.setSelectedIndex(position);
		customers.setAdapter(listAdapter);
	}

	private void close() {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void doAddNewCustomer() {
		Customer customer = new Customer();
		openCustomerForm(customer);
	}

	/**
	 * Without a selection this does nothing.
	 */
	private void doEditCustomer() {
		int selectedIndex = listAdapter.getSelectedIndex();
		if (selectedIndex != -1) {
			Customer customer = list.get(selectedIndex);
			openCustomerForm(customer);
		}

	}

	private void openCustomerForm(Customer customer) {
		// The dialog's views are final locals captured by its button listeners, so nothing carries
		// over from one dialog to the next.
		if(customer == null) {
			return;
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();

		View customerDialog = inflater.inflate(R.layout.dialog_new_customer, null);
		final TextView title = (TextView) customerDialog.findViewById(R.id.title);
		final EditText tfFirstName = (EditText) customerDialog.findViewById(R.id.first_name);
		final EditText tfLastName = (EditText) customerDialog.findViewById(R.id.last_name);
		final EditText tfMobileNumber = (EditText) customerDialog.findViewById(R.id.mobile_no);
		final EditText tfEmail = (EditText) customerDialog.findViewById(R.id.email);

		// An empty id marks a new customer: the title says New and the fields start blank.
		// Otherwise the stored values are filled in.
		title.setText(getString(StringUtils.isEmpty(customer.getId()) ? R.string.New_Customer : R.string.Edit_Customer));
		if(StringUtils.isNotEmpty(customer.getId())){
			tfFirstName.setText(customer.getFirstName());
			tfLastName.setText(customer.getLastName());
			tfMobileNumber.setText(customer.getMobileNo());
			tfEmail.setText(customer.getEmail());
		}
		final Button okBtn = (Button) customerDialog.findViewById(R.id.btnOk);
		okBtn.setAllCaps(true);
		okBtn.setText(getString(R.string.Save));
		final Button cancel = (Button) customerDialog.findViewById(R.id.btnCancel);
		cancel.setAllCaps(true);


		alertDialog.setView(customerDialog);
		final AlertDialog customerEditorDialog = alertDialog.create();

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String customerFirstName = tfFirstName.getText().toString();
				String customerLastName = tfLastName.getText().toString();
				String customerMobileNo = tfMobileNumber.getText().toString();
				String email = tfEmail.getText().toString();


				// First name is the only required field; on failure focus moves to it and nothing
				// is saved.
				if (StringUtils.isEmpty(customerFirstName)) {
					tfFirstName.setError(getString(R.string.Enter_First_Name));
					tfFirstName.requestFocus();
					return;
				}
				tfFirstName.setError(null);

				// Email is optional, but any non-empty value must match Patterns.EMAIL_ADDRESS.
				if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					tfEmail.setError(Messages.getString(CustomerViewActivity.this, R.string.Enter_Valid_Email_Message));
					tfEmail.requestFocus();
					return;
				}
				tfEmail.setError(null);

				// Values are written onto the passed Customer itself, which for an edit is the
				// same object held in list.
				customer.setFirstName(customerFirstName);
				customer.setLastName(customerLastName);
				customer.setMobileNo(customerMobileNo);
				customer.setEmail(email);
				// Every save, new or edited, marks the record as not yet cloud-synced and not
				// deleted.
				customer.setCloudSynced(false);
				customer.setDeleted(false);
				// A global id is generated only for new customers, so an edit keeps its id.
				if (StringUtils.isEmpty(customer.getId()))
					customer.setId(GlobalIdGenerator.generateGlobalId());
				try {
					DataManager.getInstance().saveOrUpdateCustomer(customer);
				} catch (SQLException e) {
					// A failed save shows a toast and keeps the dialog open.
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					return;
				}

				// indexOf compares with Customer.equals. A customer not found is inserted at the
				// top and selected, while an existing one stays at its index and keeps the current
				// selection.
				if (list.indexOf(customer) == -1) {
					list.add(0, customer);
					listAdapter.setSelectedIndex(0);
				} else
					list.set(list.indexOf(customer), customer);

				listAdapter.notifyDataSetChanged();
				customerEditorDialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customerEditorDialog.dismiss();
			}
		});

		customerEditorDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sets the toolbar title on every resume.
		TextView textView = (TextView) findViewById(R.id.lblToolbarTitle);
		textView.setText(getString(R.string.Customers));
	}

	private void getCustomerListFromDB(String customerId){
		DataProvider dataProvider = DataProvider.get();

		// A non-null id gives a one-element list from a CustomerDAO lookup; this file only calls
		// it with null, which loads all customers.
		if(customerId != null){
			CustomerDAO customerDAO = CustomerDAO.getInstance();
			Customer customer = (Customer)customerDAO.findById(Customer.class, Customer.PROP_FIRST_NAME, customerId);
			list = new ArrayList<>();
			list.add(customer);
		}else{
			list = dataProvider.findAllCustomers();
		}
	}


	@Override
	public int getContentViewId() {
		return R.layout.activity_customer_view;
	}

	@Override
	public int getNavigationMenuItemId() {
		return 0;
	}
}
