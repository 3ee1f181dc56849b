/*
 * Shows a result message with an optional title and HTML-formatted details; on leaving it either
 * returns to a cleared order screen when the current ticket is fully paid, or simply closes.
 */
package com.pelbeno.siiopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.order.OrderView;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.StringUtils;

public class MessageActivity extends Activity {

	private TextView lblTitle, lblLog;
	private Button btnCancel;

	private ScrollView logScroll;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		// Outside touches do not dismiss it, so leaving always goes through cancel via the button
		// or back.
		setFinishOnTouchOutside(false);
		Intent intent = getIntent();

		String titleText = intent.getStringExtra("title");

		lblTitle = (TextView) findViewById(R.id.lblProgressTitle);
		if (StringUtils.isNotEmpty(titleText)) {
			lblTitle.setText(titleText);
		}
		String logText = intent.getStringExtra("details");

		logScroll = (ScrollView) findViewById(R.id.log);

		lblLog = ((TextView) findViewById(R.id.lblLog));

		lblLog.setMovementMethod(new ScrollingMovementMethod());

		if (StringUtils.isNotEmpty(logText)) {
			// Details are parsed as HTML so markup in the extra shows as styled text.
			CharSequence text = Html.fromHtml(logText);
			lblLog.setText(text);
		}
		btnCancel = (Button) findViewById(R.id.btnBackToHome);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
		});

	}

	private void cancel() {
		Ticket ticket = OrderController.getTicket();
		// Paid needs both a 0.0 due amount and the paid flag; a ticket with nothing due but not
		// flagged paid only closes this screen.
		boolean paid = ticket.getDueAmount() == 0.0 && ticket.isPaid();
		if (paid) {
			OrderController.getInstance().resetOrder();
			Intent intent = new Intent(MessageActivity.this, OrderView.class);
			// CLEAR_TOP brings an existing OrderView forward and removes the screens above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}
}
