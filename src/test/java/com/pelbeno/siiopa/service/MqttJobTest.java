/*
 * Exercises the app's MQTT messaging against a real broker whose address comes from the
 * environment, with a second Paho client acting as another terminal on the store's outlet topic.
 * Messages both ways are gzip-compressed JSON. The held ticket is decompressed and checked, and
 * tickets the test builds are compressed and published for the app to store, one of them while the
 * default locale is Spanish. Order matters: the app must be connected and subscribed before
 * anything is published. The closing Wi-Fi step unsubscribes the app first, so only the
 * resubscription can deliver the last ticket.
 */
package com.pelbeno.siiopa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.pelbeno.siiopa.JobTest;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.HomeViewActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.message.ConnectionReceiver;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.GZip;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * MQTT between terminals, against the broker that .ci/run starts (MQTT_BROKER): a ticket held on this terminal reaches
 * another terminal subscribed to the store's outlet topic, and a ticket another terminal publishes there is stored and
 * raises a notification, its date read in any language; one meant for another outlet is left alone. When Wi-Fi comes back, the app subscribes again.
 */
public class MqttJobTest extends JobTest {

	@Test
	public void heldTicketIsPublishedAndAnotherTerminalsTicketIsStoredAndNotified() throws Exception {
		// Without the broker address the test fails at once with a hint, instead of timing out on
		// the connect.
		String broker = System.getenv("MQTT_BROKER");
		assertNotNull("MQTT_BROKER is not set: run the tests with bash .ci/run, which starts the broker", broker);
		AppConfig.put(AppConfig.MQTT_BROKER_ADDRESS, broker);
		HomeViewActivity home = signIn();
		// Waits until the app's client is connected and its service reports available; before that
		// the other terminal's messages could not be received.
		runUntil(() -> {
			MqttAndroidClient client = OroMqttClient.create(app).getMqttAndroidClient();
			return client != null && client.isConnected() && OroMqttClient.create(app).isServiceAvailable();
		}, "the app to connect to " + broker + " and subscribe");

		String outlet = DataProvider.get().getCurrentOutletId();
		// The store id, the outlet id and "public" form the topic the app publishes on and
		// subscribes to.
		String topic = storeId + "/" + outlet + "/public";
		// A fixed client id and in-memory persistence, so this client writes no files between
		// runs.
		MqttClient other = new MqttClient(broker, "other-terminal", new MemoryPersistence());
		other.connect();
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		// Paho calls this listener on its own thread; the blocking queue hands each decompressed
		// payload to the test thread.
		other.subscribe(topic, (t, message) -> received.add(GZip.decompress(message.getPayload())));

		Activity order = startOrder(home, "Take Out");
		addItem(order, "Hamburger");
		addItem(order, "Coffee");
		click(order, R.id.btnHoldOrder2);
		// The id of the ticket just held, which the published message must carry.
		String heldId = OrderController.getInstance().getLastUpdatedTicketId();
		assertNotNull("the held ticket was not saved", heldId);
		runUntil(() -> !received.isEmpty(), "a message on " + topic);
		// take does not block here, since the wait above already saw the queue non-empty.
		JSONObject sent = new JSONObject(received.take());
		assertEquals("Ticket Notification", sent.getString("request"));
		assertEquals(outlet, sent.getString("outletId"));
		JSONObject heldTicket = sent.getJSONArray("data").getJSONObject(0);
		assertEquals(heldId, heldTicket.getString("id"));
		TreeSet<String> names = new TreeSet<>();
		// Names go into a sorted set, so the check does not depend on the order of the ticket's
		// items.
		for (int i = 0; i < heldTicket.getJSONArray("ticketItems").length(); i++) {
			names.add(heldTicket.getJSONArray("ticketItems").getJSONObject(i).getString("name"));
		}
		assertEquals("[Coffee, Hamburger]", names.toString());

		// Another terminal's ticket: first one for another outlet, which the app leaves alone, then one for this outlet.
		publish(other, topic, ticketNotification("other-outlet", "ticket-elsewhere"));
		// The terminal set to Spanish (Language.setFromPreference sets the default locale) still reads the English dates.
		Locale locale = Locale.getDefault();
		// The Spanish default locale is in force while the app parses the incoming ticket, and the
		// previous locale is restored after it is stored.
		Locale.setDefault(new Locale("es"));
		publish(other, topic, ticketNotification(outlet, "ticket-from-other"));
		runUntil(() -> DataProvider.get().getTicket("ticket-from-other") != null, "the other terminal's ticket to be stored");
		Locale.setDefault(locale);
		// The parsed date must equal the instant written in the notification's createDate text,
		// whatever the default locale.
		assertEquals(new Date(1767607200000L), DataProvider.get().getTicket("ticket-from-other").getCreateDate());
		assertNull(DataProvider.get().getTicket("ticket-elsewhere"));
		// Two Teas at 2.50 give a subtotal of 5.00.
		assertEquals(2 * 2.5, DataProvider.get().loadFullTicket(DataProvider.get().getTicket("ticket-from-other")).getSubtotalAmount(), 0.001);

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 100; its title, text and content intent's ticketId
		// must come from the message's request, msg and ticket id.
		runUntil(() -> shadowOf(notifications).getNotification(100) != null, "the notification");
		Notification shown = shadowOf(notifications).getNotification(100);
		assertEquals("1001", shown.getChannelId());
		assertEquals("Ticket Notification", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Ticket updated on terminal 2", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("ticket-from-other", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("ticketId"));

		// Wi-Fi back: the connectivity broadcast reaches the receiver that the app registered at start, which subscribes
		// to the store's topic again (the app is unsubscribed first, so only then does the next ticket arrive).
		boolean registered = false;
		// Each registered receiver is checked; one ConnectionReceiver whose filter has the
		// connectivity action is enough.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			registered |= wrapper.broadcastReceiver instanceof ConnectionReceiver && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}
		assertTrue("no ConnectionReceiver registered for " + ConnectivityManager.CONNECTIVITY_ACTION, registered);
		BlockingQueue<String> unsubscribed = new LinkedBlockingQueue<>();
		// Unsubscribing the app's own client means a later ticket can only arrive if the broadcast
		// makes the app subscribe again.
		OroMqttClient.create(app).getMqttAndroidClient().unsubscribe(topic, null, new IMqttActionListener() {
			public void onSuccess(IMqttToken token) {
				unsubscribed.add(topic);
			}

			// A failed unsubscribe is not recorded, so the wait below runs out and fails the test.
			public void onFailure(IMqttToken token, Throwable exception) {
			}
		});
		runUntil(() -> !unsubscribed.isEmpty(), "the app to unsubscribe");
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected Wi-Fi network before the broadcast, so the receiver
		// sees Wi-Fi up.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the main looper so the broadcast reaches the receiver before the next publish.
		idle();
		publish(other, topic, ticketNotification(outlet, "ticket-after-wifi"));
		runUntil(() -> DataProvider.get().getTicket("ticket-after-wifi") != null, "the ticket sent after Wi-Fi came back");
		other.disconnect();
	}

	/** A "Ticket Notification" from another terminal with one ticket of two Teas at 2.50, created on 5 January 2026 at 10:00 UTC. */
	private static JSONObject ticketNotification(String outletId, String ticketId) throws Exception {
		// The ticket takes the first of the app's order types, and its single line carries the
		// quantity and unit price that give the 5.00 subtotal checked above.
		JSONObject ticket = new JSONObject().put("id", ticketId).put("outletId", outletId).put("createDate", "Jan 05, 2026 10:00:00.000+0000")
				.put("orderTypeId", DataProvider.get().getOrderTypes().get(0).getId())
				.put("ticketItems", new JSONArray().put(new JSONObject().put("id", ticketId + "-1").put("name", "Tea")
						.put("quantity", 2.0).put("unitPrice", 2.5)));
		// The envelope's request and msg are what the notification shows, and outletId is set on
		// both the envelope and the ticket.
		return new JSONObject().put("request", "Ticket Notification").put("msg", "Ticket updated on terminal 2")
				.put("deviceId", "other-terminal").put("outletId", outletId).put("data", new JSONArray().put(ticket));
	}

	private static void publish(MqttClient client, String topic, JSONObject json) throws Exception {
		// Compressed with the same GZip helper that decompresses the app's messages above.
		client.publish(topic, new MqttMessage(GZip.compress(json.toString())));
	}

}
