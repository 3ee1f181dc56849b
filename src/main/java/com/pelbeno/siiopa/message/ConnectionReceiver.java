/*
 * Keeps the MQTT client in step with network changes. When Wi-Fi is the active network and the
 * Wi-Fi adapter is on, it asks OroMqttClient to subscribe to its topic. In every other case,
 * including no active network at all, it reports the client's current connection state as service
 * availability. Nothing happens before the application reports it is initialized, or when there is
 * no MQTT client.
 */
package com.pelbeno.siiopa.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.service.OroMqttClient;

import org.eclipse.paho.android.service.MqttAndroidClient;

public class ConnectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		OroApplication instance = OroApplication.getInstance();
		// Broadcasts that arrive before initialization are dropped rather than queued, so a change
		// during startup is not replayed later.
		if (!instance.isSystemInitialized()) {
			return;
		}
		ConnectivityManager connMgr;

		connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		MqttAndroidClient client = OroMqttClient.create(context).getMqttAndroidClient();

		if (client == null) {
			return;
		}

		// The connection state is read once, before branching, so the non-Wi-Fi branch reports
		// whether the client was connected when the broadcast arrived.
		boolean connectFlag = client.isConnected();
		// A null networkInfo means there is no active network, and it falls through to the
		// availability update.
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON
				OroMqttClient.create(context).subscribeToTopic();
			}
		} else {
			OroMqttClient.create(context).setServiceAvailable(connectFlag);
		}
	}
}
