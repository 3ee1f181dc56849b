/*
 * Shows a transaction message, falling back to a success string when no msg extra was given, and
 * its Done button resets the current order and returns to HomeViewActivity.
 */
package com.pelbeno.siiopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.ui.views.order.OrderController;

public class MessageViewActivity extends Activity {

	private Button btnDone;

	private TextView lblTotalAmount;

	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_view);

		lblTotalAmount = (TextView) findViewById(R.id.lblMsg);

		msg = getIntent().getStringExtra("msg");

		btnDone = (Button) findViewById(R.id.btnDone);

		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToHome();
			}
		});

	}

	@Override
	protected void onResume() {
		// Registers this screen as the application's current context each time it comes to the
		// front.
		OroApplication.getInstance().setCurrentContext(this);
		OrderController.getTicket();
		// msg is null only without an extra; the default is filled in once and reused on later
		// resumes.
		if (msg == null)
			msg = getString(R.string.Transaction_Sucess_Msg);
		lblTotalAmount.setText(msg);
		super.onResume();
	}

	protected void goToHome() {
		// The order is reset before home opens, and CLEAR_TOP drops the screens stacked above an
		// existing home screen.
		OrderController.getInstance().resetOrder();
		Intent intent = new Intent(getApplicationContext(), HomeViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}

}
