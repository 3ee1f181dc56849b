/*
 * The spinner offers CardConfig's supported gateways and starts on the stored one. Each selection
 * runs gatewaySelected, which swaps in that gateway's configuration view and shows the terminal
 * settings button for Dejavoo and PAX only. doSave then asks that view to save before it stores
 * the selected gateway's id in AppConfig. configurationView is the state shared by selection and
 * save: it belongs to the gateway selected last and is null when that gateway has no view.
 */
package com.pelbeno.siiopa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.config.CardConfig;
import com.pelbeno.siiopa.dejapay.DejavooConfigurationActivity;
import com.pelbeno.siiopa.dejapay.DejavooPayment;
import com.pelbeno.siiopa.extension.PaymentGatewayConfigurationView;
import com.pelbeno.siiopa.extension.PaymentGatewayPlugin;
import com.pelbeno.siiopa.payment.pax.PaxPaymentPlugin;

import java.util.List;

/**
 * Card settings: the payment gateway that takes card payments, with that gateway's own settings
 * (its configuration view, or for the Dejavoo and PAX terminals their settings screen). Save keeps
 * the choice only when the gateway's settings save.
 */
public class CardConfigurationActivity extends SimpleViewActivity {

	private Spinner spPaymentGateway;
	private FrameLayout gatewayConfigPanel;
	private View btnTerminalSettings;
	private PaymentGatewayConfigurationView configurationView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gatewayConfigPanel = findViewById(R.id.gatewayConfigPanel);
		btnTerminalSettings = findViewById(R.id.btnTerminalSettings);
		btnTerminalSettings.setOnClickListener(v -> openTerminalSettings());

		List<PaymentGatewayPlugin> gateways = CardConfig.getSupportedGateways();
		ArrayAdapter<PaymentGatewayPlugin> adapter = new ArrayAdapter<>(this, R.layout.custom_combobox_item, gateways);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		spPaymentGateway = findViewById(R.id.spPaymentGateway);
		spPaymentGateway.setAdapter(adapter);
		// A stored gateway missing from the list gives indexOf -1, which Math.max turns into 0, so
		// the first gateway is shown.
		spPaymentGateway.setSelection(Math.max(gateways.indexOf(CardConfig.getPaymentGateway()), 0));
		spPaymentGateway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				gatewaySelected(getSelectedGateway());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		findViewById(R.id.btnOk).setOnClickListener(v -> doSave());
		findViewById(R.id.btnCancel).setOnClickListener(v -> finish());
	}

	private PaymentGatewayPlugin getSelectedGateway() {
		return (PaymentGatewayPlugin) spPaymentGateway.getSelectedItem();
	}

	private void gatewaySelected(PaymentGatewayPlugin gateway) {
		// The previous gateway's view is removed first, so the panel never holds two gateways'
		// settings.
		gatewayConfigPanel.removeAllViews();
		// The field is replaced even when the new gateway returns null, so doSave cannot save a
		// view left over from another gateway.
		configurationView = gateway.getConfigurationView(this);
		if (configurationView != null) {
			gatewayConfigPanel.addView(configurationView);
		}
		boolean hasTerminalSettings = gateway instanceof DejavooPayment || gateway instanceof PaxPaymentPlugin;
		btnTerminalSettings.setVisibility(hasTerminalSettings ? View.VISIBLE : View.GONE);
	}

	private void openTerminalSettings() {
		// The button is visible only for Dejavoo and PAX, so any gateway that is not Dejavoo here
		// is PAX.
		open(getSelectedGateway() instanceof DejavooPayment ? DejavooConfigurationActivity.class : PaxConfigurationActivity.class);
	}

	private void doSave() {
		// When save() returns false, the screen stays open and the stored gateway keeps its old
		// value.
		if (configurationView != null && !configurationView.save()) {
			return;
		}
		AppConfig.put(CardConfig.PAYMENT_GATEWAY_ID, getSelectedGateway().getId());
		finish();
	}

	@Override
	public int getContentViewId() {
		return R.layout.card_configuration;
	}

	@Override
	public String getHeaderTitle() {
		return getString(R.string.Card_Config);
	}
}
