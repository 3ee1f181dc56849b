/*
 * Callback that, once registered on the MQTT client, receives every decoded JSON message.
 */
package com.pelbeno.siiopa.service;

import org.json.JSONObject;

public interface OroMqttMessageReceiver {
    void messageReceived(JSONObject json);
}
