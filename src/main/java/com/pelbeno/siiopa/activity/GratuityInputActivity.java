/*
 * The field starts with the ticket's tips when they are above zero, selected so that typing
 * replaces them. doOk parses the text; only a parseable number ends the screen with a result, and
 * anything else leaves it open with an error.
 */
package com.pelbeno.siiopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.StringUtils;

/**
 * Tips entry for the current ticket, shown with its present tips. OK returns the amount as the
 * double extra "value" with RESULT_OK; the "title" extra is the dialog's title.
 */
public class GratuityInputActivity extends Activity {

	private EditText tfGratuityAmount;
	private TextView lblErrMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gratuity_input);
		// A tap outside the dialog does not close it, so it ends through OK or Cancel.
		setFinishOnTouchOutside(false);

		String title = getIntent().getStringExtra("title");
		if (StringUtils.isNotEmpty(title)) {
			((TextView) findViewById(R.id.lblTitle)).setText(title);
		}
		lblErrMsg = findViewById(R.id.errMsg);
		tfGratuityAmount = findViewById(R.id.tfGratuityAmount);
		double gratuityAmount = OrderController.getTicket().getGratuityAmount();
		if (gratuityAmount > 0) {
			tfGratuityAmount.setText(NumberUtil.trimDecilamIfNotNeeded(gratuityAmount));
			tfGratuityAmount.selectAll();
		}

		findViewById(R.id.btnOk).setOnClickListener(v -> doOk());
		findViewById(R.id.btnCancel).setOnClickListener(v -> {
			setResult(RESULT_CANCELED);
			finish();
		});
	}

	private void doOk() {
		double amount;
		try {
			// Any text Double parses is returned as it is, zero and negative amounts included;
			// empty text throws and shows the error.
			amount = Double.parseDouble(tfGratuityAmount.getText().toString());
		} catch (NumberFormatException e) {
			lblErrMsg.setText(R.string.Invalid_Number);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("value", amount);
		setResult(RESULT_OK, intent);
		finish();
	}
}
