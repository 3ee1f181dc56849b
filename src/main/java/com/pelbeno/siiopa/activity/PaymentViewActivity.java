/*
 * Hosts a SettleView fragment, with its windowMode argument set to true, in the paymentView
 * container of the payment_selection_view layout. On creation it reuses a fragment already
 * registered under its tag, and otherwise adds a new one. The cancel and back buttons both go
 * through onBackPressed, which only finishes the activity. The title label, when the layout has
 * one, is set to empty text.
 */
package com.pelbeno.siiopa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.order.SettleView;

public class PaymentViewActivity extends BaseViewActivity {

	Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// Looking the fragment up by its tag first means that a recreated activity, whose fragment
		// manager has restored the earlier fragment, does not add a second SettleView to the same
		// container.
		fragment = fm.findFragmentByTag("myFragmentTag");

		if (fragment == null) {
			FragmentTransaction ft = fm.beginTransaction();
			fragment = new SettleView();
			Bundle bundle = new Bundle();
			bundle.putBoolean("windowMode", true);
			fragment.setArguments(bundle);
			ft.add(R.id.paymentView, fragment, "myFragmentTag");
			ft.commit();
		}

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView header = (TextView) findViewById(R.id.lblTitle);
		if (header != null) {
			header.setText("");
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public int getContentViewId() {
		return R.layout.payment_selection_view;
	}


    @Override
    public int getNavigationMenuItemId() {
        return 0;
    }
}
