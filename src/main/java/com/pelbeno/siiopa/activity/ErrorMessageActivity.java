/*
 * Shows an error screen built from the intent extras "title" and "details", with one button that
 * finishes the activity.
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
import com.pelbeno.siiopa.util.StringUtils;

public class ErrorMessageActivity extends Activity {

	private TextView lblTitle;
	private TextView lblLog;
	private Button btnCancel;
	private ScrollView logScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_message_layout);
		// Touching outside does not close the screen, so only the button closes it.
		setFinishOnTouchOutside(false);
		Intent src = this.getIntent();
		String title = src.getStringExtra("title");

		this.lblTitle = (TextView) findViewById(R.id.lblProgressTitle);
		// When the title is null or empty, the layout's own text stays.
		if (StringUtils.isNotEmpty(title)) {
			this.lblTitle.setText(title);
		}
		String data = src.getStringExtra("details");
		logScroll = (ScrollView) findViewById(R.id.log);
		lblLog = (TextView) findViewById(R.id.lblLog);
		lblLog.setMovementMethod(new ScrollingMovementMethod());
		if (StringUtils.isNotEmpty(data)) {
			// The "java.lang.Exception:" text is removed first. The rest is then rendered as HTML,
			// so any tags in the details are interpreted and not shown as text.
			data = data.replace("java.lang.Exception:", "");
			lblLog.setText(Html.fromHtml(data));
		}

		btnCancel = (Button) findViewById(R.id.btnBackToHome);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ErrorMessageActivity.this.finish();
				
			}
		});
	}

}
