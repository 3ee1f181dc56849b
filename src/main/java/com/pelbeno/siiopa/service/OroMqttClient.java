/*
 * Process-wide MQTT client, one shared instance per store, built on the Paho Android client.
 * `create` returns the shared instance, making a new one while no store id is known.
 * Initialization connects in the background with automatic reconnect and clean sessions, then
 * subscribes to the store's "public" topic. Every topic used here is prefixed with
 * `storeUniqueId`, which `loadStoreId` builds as store id, outlet id and a trailing slash.
 * Arriving messages are gunzipped JSON: they go to a registered `OroMqttMessageReceiver`, or else
 * are filtered by device and outlet, saved through `ServiceUtils` and shown as a system
 * notification. `setServiceAvailable` records the connection state and broadcasts every change.
 */
package com.pelbeno.siiopa.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.HomeViewActivity;
import com.pelbeno.siiopa.activity.SwitchboardViewActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.model.util.TerminalUtil;
import com.pelbeno.siiopa.util.GZip;
import com.pelbeno.siiopa.util.StringUtils;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONObject;

public class OroMqttClient {

    private static final String BROKER_SERVER_ADDRESS = "tcp://mqtt.example:1883";
    private static final String NOTIFICATION_CHANNEL_ID = "1001";
    private static final String NOTIFICATION_CHANNEL_NAME = "siiopa";
    private MqttAndroidClient mqttAndroidClient;
    /**
     * QoS 0 for all subscribe and publish calls: at most once, no delivery acknowledgement.
     */
    private int qos = 0;
    private Context context;
    /**
     * Topic prefix such as "abc/7/" for store id "abc" and outlet "7"; stays null until the
     * "store_id" config value is non-empty.
     */
    private String storeUniqueId;
    private String deviceId;
    private OroMqttMessageReceiver messageReceiver;
    private static OroMqttClient client;
    /**
     * Set only by connection and subscription callbacks; false until a subscription succeeds.
     */
    private boolean serviceAvailable;

    /**
     * Without a store id no connection is started, and the instance stays unusable until `create`
     * replaces it.
     */
    private OroMqttClient(Context context, String deviceId) {
        this.context = context;
        loadStoreId();
        if (StringUtils.isEmpty(storeUniqueId)) {
            return;
        }
        initMqttService(deviceId);
    }

    public static OroMqttClient create(Context context) {
        String systemUID = TerminalUtil.getSystemUID(context);
        return create(context, systemUID);
    }

    /**
     * Returns the shared instance, and rebuilds it whenever the current one has no store prefix. A
     * later call can therefore pick up a store id configured after the first attempt. A non-null
     * context replaces the stored one, which notifications and broadcasts use.
     */
    public static OroMqttClient create(Context context, String deviceId) {
        if (client == null || StringUtils.isEmpty(client.storeUniqueId)) {
            client = new OroMqttClient(context, deviceId);
        }
        if (context != null) {
            client.setContext(context);
        }
        return client;
    }

    public void setMessageReceiver(OroMqttMessageReceiver messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Falls back to the terminal's system UID as the MQTT client id when none is known yet.
     */
    public void initMqttService() {
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = TerminalUtil.getSystemUID(getApplicationContext());
        }
        initMqttService(deviceId);
    }

    /**
     * Connection setup runs on an AsyncTask, so callers return before the client exists. Until
     * then `mqttAndroidClient` may still be null.
     */
    public void initMqttService(final String deviceId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                initMqttServiceInBackground(deviceId);
                return null;
            }
        }.execute();
    }

    private void initMqttServiceInBackground(String deviceId) {
        try {
            this.deviceId = deviceId;
            // The broker address comes from config, with the built-in default used when none is
            // configured. The device id serves as the MQTT client id.
            mqttAndroidClient = new MqttAndroidClient(getApplicationContext(), AppConfig.getString(AppConfig.MQTT_BROKER_ADDRESS, BROKER_SERVER_ADDRESS), deviceId);
            MqttConnectOptions connectOptions = new MqttConnectOptions();
            connectOptions.setAutomaticReconnect(true);
            // Clean sessions mean the broker keeps no subscriptions across connections, which is
            // why reconnects have to subscribe again.
            connectOptions.setCleanSession(true);

            mqttAndroidClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean b, String s) {
                    // The flag is Paho's reconnect indicator. Only automatic reconnects
                    // resubscribe here, because the first connect subscribes in `onSuccess` below.
                    if(b) {
                        try {
                            subscribeToTopic();
                        } catch (Exception e) {
                            PosLog.error(getClass(), e);
                        }
                    }
                }

                @Override
                public void connectionLost(Throwable throwable) {
                    OroMqttClient.this.setServiceAvailable(false);
                }

                @Override
                public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {

                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

                }
            });

            mqttAndroidClient.connect(connectOptions, getApplicationContext(), new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    try {
                        // Up to 100 outgoing messages are held in memory while disconnected, and
                        // are not written to disk. When the buffer is full the oldest messages are
                        // kept rather than dropped.
                        DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                        disconnectedBufferOptions.setBufferEnabled(true);
                        disconnectedBufferOptions.setBufferSize(100);
                        disconnectedBufferOptions.setPersistBuffer(false);
                        disconnectedBufferOptions.setDeleteOldestMessages(false);
                        mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);

                        // The store id is reloaded before subscribing, so a prefix configured
                        // after construction is used.
                        loadStoreId();
                        subscribeToTopic();
                    } catch (Exception e) {
                        PosLog.error(getClass(), e);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    OroMqttClient.this.setServiceAvailable(false);
                }
            });
        } catch (Exception e) {
            PosLog.error(getClass(), e);
        }
    }

    public void loadStoreId() {
        String storeIdFromConfig = AppConfig.getString("store_id");
        if (StringUtils.isNotEmpty(storeIdFromConfig)) {
            storeUniqueId = storeIdFromConfig + "/" + DataProvider.get().getCurrentOutletId() + "/";
        }
    }

    private void showMqttNotification(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public MqttAndroidClient getMqttAndroidClient() {
        return mqttAndroidClient;
    }

    /**
     * Does nothing without a prefix, a client or a live connection. The first subscribe only
     * reports success or failure into `serviceAvailable`. The second, on the same topic, attaches
     * the listener that processes payloads.
     */
    public void subscribeToTopic() {
        try {
            if (!StringUtils.isEmpty(storeUniqueId) && mqttAndroidClient != null) {
                if (!mqttAndroidClient.isConnected()) {
                    return;
                }
                String topicName = storeUniqueId + "public";
                mqttAndroidClient.subscribe(topicName, qos, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        setServiceAvailable(true);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        setServiceAvailable(false);
                    }
                });
                mqttAndroidClient.subscribe(topicName,
                        qos, new IMqttMessageListener() {
                            public void messageArrived(String topic, MqttMessage message)
                                    throws Exception {
                                doPerformActionWhenMsgArrived(message);
                            }
                        });
            }
        } catch (MqttException ex) {
            PosLog.error(getClass(), "Exception while subscribing");
        }
    }

    private void doPerformActionWhenMsgArrived(MqttMessage message) throws Exception {
        byte[] payload = message.getPayload();
        // Payloads on the public topic are expected to be GZip-compressed JSON. A decode or parse
        // failure throws out of the listener, and the message is not handled.
        String newTicketStr = GZip.decompress(payload);
        JSONObject json = new JSONObject(newTicketStr);

        // A registered receiver takes every message as is, bypassing the device and outlet filters
        // and the save step below.
        if(messageReceiver != null) {
            messageReceiver.messageReceived(json);
            return;
        }

        String requestName = null;

        if(json.has("request")) {
            requestName = json.getString("request");
        }

        String currentMsgDeviceId = null;

        if(json.has("deviceId")) {
            currentMsgDeviceId = json.getString("deviceId");
        }

        // Ignore messages published by this device
        if(currentMsgDeviceId == null || !currentMsgDeviceId.equals(TerminalUtil.getSystemUID(context))) {
            String currentMsgOutletId = null;

            if(json.has("outletId")) {
                currentMsgOutletId = json.getString("outletId");
            }

            // Only messages that name an outlet are filtered. This terminal's outlet, or else the
            // store's default outlet, must match it exactly; messages without an outlet pass
            // through.
            if(StringUtils.isNotEmpty(currentMsgOutletId)) {
                String outletId = OroApplication.getInstance().getTerminal().getOutletId();
                if (StringUtils.isEmpty(outletId)) {
                    outletId = OroApplication.getInstance().getStore().getDefaultOutletId();
                }

                if (outletId == null || !outletId.equals(currentMsgOutletId)) {
                    return;
                }
            }

            // Saves the request's data, and returns true only for add, edit or delete requests;
            // only those raise a notification.
            boolean isAddEditDeleteRequest = ServiceUtils.convertRequestToObjectAndSave(getApplicationContext(), json);

            if (isAddEditDeleteRequest) {
                String msg = "";
                String ticketId = "";
                if(json.has("msg")) {
                    msg = json.getString("msg");
                }
                try {
                    // The ticket id is taken from the first element of the "data" array. If it is
                    // missing, the id stays empty and the failure is only logged at debug level.
                    JSONArray jsonArray = json.getJSONArray("data");
                    JSONObject response = jsonArray.getJSONObject(0);
                    ticketId = response.getString("id");
                } catch (Exception e) {
                    PosLog.debug(getClass(), e.getMessage());
                }

                setMessageNotification(requestName, msg, ticketId);
            }
        }
    }

    /**
     * `topicName` is relative; the store prefix is added here, so "orders" becomes for example
     * "abc/7/orders". Calls made before the store id or client exist are silently ignored.
     */
    public void subscribe(String topicName, IMqttMessageListener listener) {
        if (StringUtils.isEmpty(storeUniqueId) || mqttAndroidClient == null) {
            return;
        }
        topicName = storeUniqueId + topicName;
        try {
            mqttAndroidClient.subscribe(topicName,
                    qos, listener);
        } catch (MqttException ex) {
            PosLog.error(getClass(), ex);
        }
    }

    /**
     * Only the "public" topic is removed; topics added through `subscribe` stay subscribed.
     */
    public void unsubscribeAll() {
        unsubscribe("public");
    }

    public void unsubscribe(String topicName) {
        if (StringUtils.isEmpty(storeUniqueId) || mqttAndroidClient == null) {
            return;
        }
        topicName = storeUniqueId + topicName;
        try {
            mqttAndroidClient.unsubscribe(topicName);
        } catch (MqttException e) {

        }
    }

    public boolean isServiceAvailable() {
        return serviceAvailable;
    }

    /**
     * Each call, including a repeated value, sends a broadcast with the connection action so that
     * listeners can re-read `isServiceAvailable`. It needs a non-null context.
     */
    public void setServiceAvailable(boolean serviceAvailable) {
        this.serviceAvailable = serviceAvailable;
        Intent intent = new Intent();
        intent.setAction("com.pelbeno.siiopa.connection.string");
        context.sendBroadcast(intent);
    }

    private void setMessageNotification(@NonNull String title, @NonNull String message, @NonNull String id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens the home screen when nobody is logged in, otherwise the
        // switchboard, with the ticket id as an extra.
        Class className = OroApplication.getCurrentUser() == null ? HomeViewActivity.class : SwitchboardViewActivity.class;
        Intent resultIntent = new Intent(context, className);
        resultIntent.putExtra("ticketId", id);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Notification channels exist only from Android O; creating the same channel id again just
        // reuses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                .setSound(null)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // A fixed notification id, so each new message replaces the one currently shown instead of
        // stacking.
        notificationManager.notify(100, notificationBuilder);
    }

    public void publish(String topicName, String message) {
        publish(topicName, message, null, false);
    }

    public void publish(String topicName, String message, boolean useGZip) {
        publish(topicName, message, null, useGZip);
    }

    /**
     * Messages are dropped without error when there is no store prefix. An uncompressed message is
     * encoded with the platform default charset, and `topicName` gets the store prefix.
     * Exceptions, including a client not yet created, are logged rather than thrown.
     */
    public void publish(String topicName, String message, IMqttActionListener listener, boolean useGZip) {
        try {
            if (StringUtils.isEmpty(storeUniqueId)) {
                return;
            }
            MqttMessage mqttMessage = new MqttMessage();
            byte[] bytes = useGZip ? GZip.compress(message) : message.getBytes();
            mqttMessage.setPayload(bytes);
            topicName = storeUniqueId + topicName;
            mqttAndroidClient.publish(topicName, mqttMessage, this, listener);
        } catch (Exception e) {
            PosLog.error(getClass(), "Error Publishing: " + e.getMessage());
        }
    }

    public Context getApplicationContext() {
        return context;
    }
}
