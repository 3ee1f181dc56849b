/*
 * Edits three boolean terminal settings stored in AppConfig: maintenance mode, advanced floor mode
 * and grid display. onCreate binds the switches and loads the stored values. OK writes them back,
 * and if the home view is one of the two floor screens it swaps that view to match the
 * advanced-floor switch. Cancel closes without saving.
 */
package com.pelbeno.siiopa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;

public class TerminalConfigurationActivity extends SimpleViewActivity {

	private Switch rbShowItemOnGrid;
	private Switch rbMaintenanceMode;
	private Switch rbAdvancedFloorMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rbShowItemOnGrid = (Switch) findViewById(R.id.switchGridMode);
		rbMaintenanceMode = (Switch) findViewById(R.id.switchMaintenanceMode);
		rbAdvancedFloorMode = (Switch) findViewById(R.id.switchAdvanceFloorMode);

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOk();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// These keys must match the ones written in doOk, and a key that was never saved reads as
		// false.
		rbMaintenanceMode.setChecked(AppConfig.getBoolean("maintenance_mode", false));
		rbAdvancedFloorMode.setChecked(AppConfig.getBoolean("advance_floor", false));
		rbShowItemOnGrid.setChecked(AppConfig.getBoolean("showGrid", false));
	}

	public void doOk() {
		try {
			AppConfig.put("maintenance_mode", rbMaintenanceMode.isChecked());
			AppConfig.put("advance_floor", rbAdvancedFloorMode.isChecked());

			// Only the two floor activities are swapped. For example, a FloorViewActivity home
			// with the switch turned on becomes AdvancedFloorViewActivity, while a null or any
			// other home view is left unchanged.
			Class<? extends BaseViewActivity> homeView = OroApplication.getInstance().getHomeView();
			if(homeView != null){
				if(homeView == AdvancedFloorViewActivity.class && !rbAdvancedFloorMode.isChecked()){
					OroApplication.getInstance().setHomeView(FloorViewActivity.class);
				}else if(homeView == FloorViewActivity.class && rbAdvancedFloorMode.isChecked()){
					OroApplication.getInstance().setHomeView(AdvancedFloorViewActivity.class);
				}
			}

			AppConfig.put("showGrid", rbShowItemOnGrid.isChecked());
			
			finish();
		} catch (Exception e) {
			// If a write throws, the error is logged and the screen stays open, and values already
			// written before the failure remain saved.
			PosLog.error(getClass(), e);
		}
	}

	@Override
	public int getContentViewId() {
		return R.layout.terminal_configuration;
	}
	
	@Override
	public String getHeaderTitle() {
		return "Terminal Settings";
	}
}
