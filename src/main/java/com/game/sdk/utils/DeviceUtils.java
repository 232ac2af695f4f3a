/*
 * Reads device facts the SDK sends or checks: a persistent device id, screen size in pixels, the
 * Wi-Fi MAC address and an emulator guess. The device id is cached in memory and in StoreUtils
 * under one key, so after the first creation both getDeviceID forms return that stored value
 * whatever OAID they get later. Reads that can fail are caught and logged, giving null or ""
 * instead of throwing.
 */
package com.game.sdk.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.StoreUtils;
import com.game.sdk.support.oaid.OAIDHelper;

import java.util.UUID;

/**
 * Static helpers only; the cached device id is the single shared state.
 */
public class DeviceUtils {

    /**
     * Storage key of the persisted device id; changing it makes every install create a new id.
     */
    private static final String DEVICE_ID_KEY = "ug.store.deviceID";

    /**
     * ANDROID_ID that a batch of old devices all report; not usable as an id.
     */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    /**
     * In-memory copy of the stored id, set on the first successful getDeviceID.
     */
    private static String deviceID;

    /**
     * The device id the SDK registers with the server. It is made once (from the OAID when there is
     * one, else ANDROID_ID, else a random UUID), stored, and the stored id is returned from then
     * on, so both getDeviceID forms always give the same id, also when a later run finds an OAID.
     */
    public static synchronized String getDeviceID(Context context, String oaid) {
        // Fast path after the first call; the method is synchronized, so two first callers cannot
        // create two different ids.
        if (!TextUtils.isEmpty(deviceID)) {
            return deviceID;
        }
        // An id stored by an earlier run wins over any new OAID or ANDROID_ID.
        String stored = StoreUtils.getString(context, DEVICE_ID_KEY);
        if (!TextUtils.isEmpty(stored)) {
            deviceID = stored;
            return deviceID;
        }

        // Order of preference: the OAID passed in, then a usable ANDROID_ID, then a random UUID.
        String id = oaid;
        if (TextUtils.isEmpty(id)) {
            id = getAndroidID(context);
        }
        if (TextUtils.isEmpty(id)) {
            // Removing the dashes leaves the UUID's 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        // Stored before returning, so the next run reads the same id instead of creating one.
        StoreUtils.putString(context, DEVICE_ID_KEY, id);
        deviceID = id;
        Log.d("XSDK", "device id created:" + id);
        return deviceID;
    }

    /**
     * Uses the OAID already cached by OAIDHelper; when it gives null or "" the fallbacks apply.
     */
    public static String getDeviceID(Context context) {
        return getDeviceID(context, OAIDHelper.getCachedOAID());
    }

    private static String getAndroidID(Context context) {
        try {
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty value or the known shared value both count as no ANDROID_ID, sending
            // getDeviceID on to the UUID.
            if (TextUtils.isEmpty(androidID) || BAD_ANDROID_ID.equals(androidID)) {
                return null;
            }
            return androidID;
        } catch (Exception e) {
            Log.e("XSDK", "get android id failed", e);
            return null;
        }
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The Wi-Fi MAC address as the system reports it (Android 6+ gives apps 02:00:00:00:00:00);
     * "" when it cannot be read.
     */
    public static String getMacAddress(Context context) {
        try {
            // The application context is used to get the Wi-Fi service rather than the caller's
            // context.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return "";
            }
            WifiInfo info = wifi.getConnectionInfo();
            // Both a missing connection info and a missing address give "", so callers never get
            // null.
            if (info == null || info.getMacAddress() == null) {
                return "";
            }
            return info.getMacAddress();
        } catch (Exception e) {
            Log.e("XSDK", "get mac address failed", e);
            return "";
        }
    }

    /**
     * Whether the app runs on an emulator, judged from the build properties that emulator images
     * carry (generic fingerprints, goldfish/ranchu hardware, sdk products, Genymotion).
     */
    public static boolean isEmulator(Context context) {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        // Any one match counts as an emulator; the brand and device test needs both to start with
        // "generic".
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || lower(Build.MANUFACTURER).contains("genymotion")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"))
                || "google_sdk".equals(product)
                || product.startsWith("sdk_")
                || product.contains("emulator")
                || product.contains("simulator")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu");
    }

    private static String lower(String s) {
        // Null build properties become "", so the startsWith and contains checks never throw.
        return s == null ? "" : s.toLowerCase();
    }
}
