/*
 * Helpers that read package data through Context. They load a properties asset into a map, read a
 * package's version code, and read the app's label. Each one catches its failure, logs it and
 * returns a fixed value: null, 0 or "". Callers can therefore test the return value instead of
 * handling exceptions.
 */
package com.game.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.game.sdk.common.log.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ApkHelper {

    /**
     * Reads a java properties file (UTF-8) from the APK's assets into a key -> value map.
     * Gives null when the asset is missing or unreadable.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            Properties props = new Properties();
            // Wrapped in a UTF-8 reader because Properties.load(InputStream) would decode the file
            // as ISO-8859-1, which garbles non-Latin values.
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));

            Map<String, String> result = new HashMap<String, String>();
            // stringPropertyNames covers only entries whose key and value are both strings, which
            // is every entry a file load produces.
            for (String key : props.stringPropertyNames()) {
                result.put(key, props.getProperty(key));
            }
            return result;
        } catch (Exception e) {
            Log.e("XSDK", "load asset config failed. asset:" + assetName, e);
            // Null, rather than an empty map, lets a caller tell a missing or unreadable asset
            // from an empty file.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The installed versionCode of the package, or 0 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // The long version code is cast to int, so only its low 32 bits are returned.
            return (int) info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("XSDK", "get version code failed. package:" + packageName, e);
            return 0;
        }
    }

    /**
     * The app's label; "" when it cannot be read (never null).
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            CharSequence label = pm.getApplicationLabel(info);
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            Log.e("XSDK", "get app name failed", e);
            return "";
        }
    }
}
