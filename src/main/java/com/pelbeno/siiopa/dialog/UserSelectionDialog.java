/*
 * Lets the user pick one root user and then a number, handing both to a single
 * DrawerAssignmentAction. Assign passes the selected user to the action and opens
 * NumberSelectionDialog with a default of 500. The value that dialog returns is handed to the same
 * action in onActivityResult. The action is built once in onCreate from the current user and
 * terminal, so userSelect always runs before initialValueSelected on the same instance.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.action.DrawerAssignmentAction;
import com.pelbeno.siiopa.adapter.recycler.UserListViewAdapter;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.dao.UserDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserSelectionDialog extends Activity {
	private LinearLayoutManager itemLayoutManager;
	private RecyclerView itemRecyclerView;
	private UserListViewAdapter itemAdapter;
	private Button btnCancel;

	private List<User> users;
	private DrawerAssignmentAction action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_selection_view);
		setTitle("");
		setFinishOnTouchOutside(false);

		action = new DrawerAssignmentAction(this, OroApplication.getCurrentUser(), OroApplication.getInstance().getTerminal());

		initializeAdapter();

		btnCancel = (Button) findViewById(R.id.btnCancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}

		});

		Button btnAssignDrawer = (Button) findViewById(R.id.btnAssignDrawer);
		btnAssignDrawer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doAssignDrawer();
			}
		});

	}

	private User getSelectedUser() {
		return itemAdapter.getSelectedUser();
	}

	/**
	 * Returns false on every path. With no selection it shows a message instead of opening the
	 * number dialog, and any exception from the action or the launch is only logged.
	 */
	private boolean doAssignDrawer() {
		try {
			User user = getSelectedUser();
			if (user == null) {
				PosMessageDialog.showMessage(this, getString(R.string.Please_Select_User));
				return false;
			}
			action.userSelect(user);

			Intent intent = new Intent(this, NumberSelectionDialog.class);
			// Passed as an int extra.
			intent.putExtra("defaultValue", 500);

			startActivityForResult(intent, NumberSelectionDialog.NUMBER_SELECTION);
		} catch (Exception e) {

			PosLog.error(getClass(), e);
		}
		return false;
	}

	private void initializeAdapter() {
		// loadData has to run first, because the adapter is built from the users list it fills.
		loadData();
		itemRecyclerView = (RecyclerView) findViewById(R.id.user_list_table);
		itemAdapter = new UserListViewAdapter(users);
		// Row clicks do nothing here; the chosen row is read from the adapter only when Assign is
		// pressed.
		itemAdapter.setListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		itemLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		itemRecyclerView.setLayoutManager(itemLayoutManager);
		itemRecyclerView.setItemAnimator(new DefaultItemAnimator());
		itemRecyclerView.setAdapter(itemAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode is not checked because NUMBER_SELECTION is the only request started. A
		// missing "value" extra gives 0.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		double value = data.getDoubleExtra("value", 0);

		try {
			// A SQLException from the action is shown as a short toast, and the selection dialog
			// stays open.
			action.initialValueSelected(value);
		} catch (SQLException e) {
			Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void loadData() {
		users = new ArrayList<>();
		new DataProvider(this);
		// Replaces the empty list created just above with the root users returned by UserDAO.
		users = UserDAO.getInstance().findRootUsers();
	}

	public void close() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
