package com.pelbeno.siiopa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelbeno.siiopa.R;

/**
 * A settings or form screen: a header with a back button and the title getHeaderTitle gives,
 * above the layout of getContentViewId.
 */
public abstract class SimpleViewActivity extends BaseViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.simpleHeader).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.lblHeaderTitle)).setText(getHeaderTitle());
		findViewById(R.id.btnHeaderBack).setOnClickListener(v -> onBackPressed());
	}

	public abstract String getHeaderTitle();
}
