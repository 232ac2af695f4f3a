/*
 * Reads a manifest meta-data value as text, and masks the middle of an 11-digit phone number for
 * display.
 */
package com.game.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.game.sdk.common.log.Log;

public class GUtils {

    /**
     * A value of the application's meta-data in the manifest, as text, or null when absent.
     * A numeric android:value is stored as a number, so it is read with get() and made text.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing meta-data block and a missing key both give null. The containsKey check
            // keeps an absent key distinct from a present one.
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            Object value = metaData.get(key);
            // For example, android:value="123" is stored as an Integer and comes back as "123". A
            // boolean comes back as "true" or "false".
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            Log.e("XSDK", "get meta data failed. key:" + key, e);
            return null;
        }
    }

    /**
     * Hides the middle four digits of an 11-digit phone number: 13812345678 -> 138****5678.
     * Anything else (a user name, null) is returned as it is.
     */
    public static String maskPhone(String phone) {
        // matches tests the whole string, so "+8613812345678" or a 10-digit number is returned
        // unchanged.
        if (phone == null || !phone.matches("\\d{11}")) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
