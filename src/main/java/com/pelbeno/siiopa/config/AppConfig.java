/*
 * Reads and writes app settings kept in one private SharedPreferences file, under the key
 * constants declared here. All calls share a single static pref. That pref is set by the first
 * constructor call, or lazily by getPref from the application's current context. The static
 * getters return false, 0 or null, not the caller's default, when no preferences can be obtained.
 * The writers commit synchronously. Some instance methods, such as getEditor and getPaxIpAddress,
 * use the field directly, so an AppConfig must have been constructed first.
 */
package com.pelbeno.siiopa.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.util.StringUtils;

public class AppConfig {

    public static final String PAX_IP_ADDRESS = "pax.address";
    public static final String PAX_PORT = "pax.port";
    public static final String PAX_TIMEOUT = "pax.timeout";
    public static final String NEXT_TOKEN_NO = "next_token_no";
    public static final String USER_EMAIL = "user_email";
    public static final String PASSWORD = "password";
    public static final String SHOW_GRID = "showGrid";
    public static final String ENABLE_RECEIPT_PRINT = "receipt.print";
    public static final String ENABLE_KITCHEN_PRINT = "kitchen.print";
    public static final String ENABLE_KDS = "kds";
    public static final String PRINTER_TYPE = "printer.type";
    public static final String WIFI_PRINTER_IP = "wifiPrinterIp";
    public static final String WIFI_PRINTER_PORT = "wifiPrinterPort";
    public static final String PRINTER_NAME = "printer_name";
    public static final String SERVER_ADDRESS = "host.address";
    public static final String SERVER_PORT = "host.port_n";
    public static final String STORE_ID = "store_id";
    public static final String STORE_NAME = "store_name";
    public static final String TERMINAL_NAME = "terminal_name";
    public static final String CUSTOMER_ID = "customerId";
    public static final String LANGUAGE = "language";
    public static final String GUEST_MODE = "guest_mode";
    public static final String ADVANCE_FLOOR_VIEW = "advance_floor";
    public static final String MAINTENANCE_MODE = "maintenance_mode";
    public static final String SERVER_SYNC_REPEAT_DELAY = "host.sync_delay_time";
    public static final String SERVER_CONNECTION_TIMEOUT = "host.connect_timeout";
    private static final String APP_PREF = "Apppref";
    public static final String CHARACTER_PRINT_LENGTH = "print.character_length";
    public static final String ENABLE_EMAIL_SALES_RECEIPT = "email.sales";
    public static final String MAIL_SMTP_HOST = "mail.smtp.host";
    public static final String MAIL_SMTP_PORT = "mail.smtp.port";
    public static final String MQTT_BROKER_ADDRESS = "mqtt.address";
    private static final String SIIOPA_CONSOLE_ADDRESS = "https://app.example/console";
    /**
     * Once set, it is never replaced, so later constructors with other contexts reuse the first
     * preferences object.
     */
    private static SharedPreferences pref;


    public AppConfig(Context activity) {
        if (pref == null) {
            // Mode 0 is Context.MODE_PRIVATE.
            pref = activity.getSharedPreferences(APP_PREF, 0);
        }
    }

    public static void setGuestMode(boolean isGuestMode) {
        put(GUEST_MODE, isGuestMode);
    }

    public static boolean isMaintenanceMode() {
        return getBoolean(MAINTENANCE_MODE, false);
    }

    /**
     * The order type is stored as its id under "order_type" and resolved through the application;
     * a missing or empty id gives null.
     */
    public static OrderType getOrderType() {
        String orderTypeId = getString("order_type");
        if (StringUtils.isNotEmpty(orderTypeId)) {
            return OroApplication.getInstance().getOrderType(orderTypeId);
        }
        return null;
    }

    public static void setOrderType(OrderType orderType) {
        // A null order type leaves the stored id unchanged rather than clearing it.
        if (orderType == null) {
            return;
        }
        put("order_type", orderType.getId());
    }

    public static SharedPreferences getPref() {
        if (pref == null) {
            // With no current context, pref stays null; getBoolean, getInt, getString and put
            // check for that.
            Context currentContext = OroApplication.getInstance().getCurrentContext();
            if (currentContext != null) {
                pref = currentContext.getSharedPreferences(APP_PREF, 0);
            }
        }
        return pref;
    }

    public String getProperty(String key) {
        return getPref().getString(key, "");
    }

    public static String getServerAddress() {
        return getPref().getString(SERVER_ADDRESS, SIIOPA_CONSOLE_ADDRESS);
    }

    public int getServerPort() {
        // 6565 is returned when the key is unset; the catch also returns it when the key holds a
        // non-int value, since getInt throws ClassCastException then.
        int defaultPort = 6565;
        int port = defaultPort;
        try {
            port = getPref().getInt(SERVER_PORT, defaultPort);
        } catch (Exception e) {

        }
        return port;
    }

    public SharedPreferences.Editor getEditor() {
        return pref.edit();
    }

    public String getPaxIpAddress() {
        return pref.getString(PAX_IP_ADDRESS, "127.0.0.1");
    }

    public int getPaxPort() {
        return pref.getInt(PAX_PORT, 10009);
    }

    /**
     * Unlike the other timeouts, this one is stored and returned as text, with "20000" as its
     * default.
     */
    public String getPaxConnectionTimeout() {
        return getPref().getString(PAX_TIMEOUT, "20000");
    }

    public int getSocketConnectionTimeout() {
        return getPref().getInt(SERVER_CONNECTION_TIMEOUT, 5000);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences pref = AppConfig.getPref();
        if (pref == null) {
            // With no preferences available this gives false even when the default is true; for
            // example, getBoolean(key, true) returns false.
            return false;
        }
        return pref.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences pref = AppConfig.getPref();
        if (pref == null) {
            // Likewise returns 0, not defaultValue, when no preferences are available.
            return 0;
        }
        return pref.getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences settings = AppConfig.getPref();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        // commit writes on the calling thread, so the value is stored before this method returns.
        editor.commit();
    }

    public static String getString(String key) {
        // With a null default, a missing key comes back as null, and StringUtils.isNotEmpty checks
        // are used on the result.
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences pref = AppConfig.getPref();
        if (pref == null) {
            return null;
        }
        return pref.getString(key, defaultValue);
    }

    public static void put(String key, boolean value) {
        SharedPreferences pref = AppConfig.getPref();
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void put(String key, String value) {
        SharedPreferences pref = AppConfig.getPref();
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static boolean isGuestMode() {
        return getBoolean(GUEST_MODE, false);
    }

    public int getSyncRepeatDelayTime() {
        return getPref().getInt(SERVER_SYNC_REPEAT_DELAY, 5000);
    }

    public static boolean isGridMode() {
        return getBoolean(SHOW_GRID, false);
    }

    /**
     * The SMTP server that mail is sent through; null when none is configured.
     */
    public static String getMailSmtpHost() {
        return getString(MAIL_SMTP_HOST);
    }

    public static int getMailSmtpPort() {
        // Port 25 is the standard SMTP port, used when none is stored.
        return getInt(MAIL_SMTP_PORT, 25);
    }

    public static boolean isAdvanceFloorMode() {
        return getBoolean(ADVANCE_FLOOR_VIEW, false);
    }
}
