/*
 * String constants naming MQTT topics, a notification key, and the short command codes "1" to "3".
 */
package com.pelbeno.siiopa.model.util;

public class MqttCommand {

    public static final String TOPIC = "MQTT-COMMAND";
    public static final String TOPIC_KIT_DIS_UPDATE = "MQTT-COMMAND-KIT-DIS-UPDATE";
    public static final String NOTIFICATION_MESSAGE = "noti-message";

    public static final String CMD_REFRESH_TABLES = "1";
    public static final String CMD_REFRESH_BOOKING_INFO = "2";
    public static final String CMD_REFRESH_KITCHEN_ORDER = "3";

}
