/*
 * Builds strings that identify this device and app: the wlan0 MAC address, a tagged device-info
 * string and a persisted unique ID. getSystemUID reuses the UUID stored under PREF_UNIQUE_ID. On
 * the first call it creates one, either name-based from getDeviceId's hardware id or random when
 * there is none, and stores it. One stored UUID serves every prefix, so getKDSDeviceId and
 * getSystemUID differ only in the leading text read through AppConfig.
 */
package com.pelbeno.siiopa.model.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.util.StringUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class TerminalUtil {

    public static final String PREF_DEVICE = "PREF_DEVICE";

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    @SuppressWarnings("deprecation")
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "";
    }

    public static String getDeviceInfo() {
        return getDeviceInfo(OroApplication.getInstance().getCurrentContext());
    }

    /**
     * Fills four tags with UID, device name, app name and version, then turns every "/" into "&#".
     * For example, a version "1.0/b" becomes "1.0&#b".
     */
    public static String getDeviceInfo(Context context) {
        String deviceInfo = String.format(
                "<terminalKey>%s</terminalKey><deviceName>%s</deviceName><appName>%s</appName><appVersion>%s</appVersion>",
                getSystemUID(context), getDeviceName(), getAppName(context),
                getAppVersion(context));
        return deviceInfo.replaceAll("/", "&#");
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }

    /**
     * Logs and returns "" when the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PosLog.error(TerminalUtil.class, e);
        }
        return "";
    }

    public static String getSystemUID(Context context) {
        return getSystemUID(context, "");
    }

    /**
     * The leading text is AppConfig's PREF_DEVICE lookup, with the caller's prefix passed as its
     * second argument. The UUID is stored, so later calls return the same suffix.
     */
    public static String getSystemUID(Context context, String preKeyPrefex) {
        String description = AppConfig.getString(PREF_DEVICE, preKeyPrefex);
        String uuidStr = AppConfig.getString(PREF_UNIQUE_ID, null);
        if (StringUtils.isNotEmpty(uuidStr)) {
            String systemUID = description + uuidStr;
            return systemUID;
        }
        UUID uuidObj = null;
        String telephoneId = getDeviceId(context);
        if (StringUtils.isNotEmpty(telephoneId)) {
            // A name-based UUID always maps the same id string to the same UUID. getBytes uses the
            // platform default charset.
            uuidObj = UUID.nameUUIDFromBytes(telephoneId.getBytes());
        } else {
            uuidObj = UUID.randomUUID();
        }
        uuidStr = uuidObj.toString();
        AppConfig.put(PREF_UNIQUE_ID, uuidStr);
        String systemUID = description + uuidStr;
        return systemUID;
    }

    /**
     * Tries sources in order. First is the telephony id, used only with READ_PHONE_STATE granted,
     * when non-empty and not starting with eight zeros. Next is ANDROID_ID, then Build.SERIAL. A
     * SecurityException counts as no telephony id.
     */
    private static String getDeviceId(Context context) {
        String telephoneId = null;
        boolean allowed = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED;

        if (allowed) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                telephoneId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                telephoneId = null;
            }
            if (StringUtils.isNotEmpty(telephoneId) && !telephoneId.startsWith("00000000"))
                return telephoneId;
        }

        @SuppressLint("HardwareIds")
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (StringUtils.isNotEmpty(androidId))
            return androidId;

        return Build.SERIAL;
    }

    /**
     * Same stored UUID as getSystemUID, looked up with "kds-" as the prefix argument.
     */
    public static String getKDSDeviceId(Context context) {
        return getSystemUID(context, "kds-");
    }

}
