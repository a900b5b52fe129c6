// Stand-in for the maker's usercenter tools library: device identity from Build, Locale,
// TelephonyManager and the network interfaces.
package com.platform.usercenter.tools.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Locale;

public class UCDeviceInfoUtil {
    private static final String WIFI_INTERFACE = "wlan0";

    /**
     * BCP 47 tag of the current locale, e.g. "zh-CN".
     */
    public static String getLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getRomBuildDisplay() {
        return Build.DISPLAY;
    }

    /**
     * The IMEI, or "" when the app may not read it (no READ_PHONE_STATE, or Android 10 and later
     * for apps without the privileged permission).
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getOSIMEI(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.checkSelfPermission(
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = manager == null ? null : manager.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The hardware serial, or "" when the app may not read it.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getSerialNumber() {
        try {
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * MAC address of the Wi-Fi interface as "aa:bb:..", or "" when the platform hides it.
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wifi = NetworkInterface.getByName(WIFI_INTERFACE);
            byte[] address = wifi == null ? null : wifi.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                builder.append(String.format(Locale.US, "%02x", b));
            }
            return builder.toString();
        } catch (SocketException e) {
            return "";
        }
    }
}
