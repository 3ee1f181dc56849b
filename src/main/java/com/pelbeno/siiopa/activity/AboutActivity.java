/*
 * Shows the app's About screen, using the layout and header title supplied to SimpleViewActivity,
 * and fills its version label with the string TerminalUtil reports.
 */
package com.pelbeno.siiopa.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.util.TerminalUtil;

public class AboutActivity extends SimpleViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView lblVersion = (TextView) findViewById(R.id.version_label);
		// The label is found after super.onCreate has run, then given the version text.
		String appVersion = TerminalUtil.getAppVersion(this);
		lblVersion.setText(appVersion);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public int getContentViewId() {
		return R.layout.about;
	}

	@Override
	public String getHeaderTitle() {
		return "About";
	}

}
