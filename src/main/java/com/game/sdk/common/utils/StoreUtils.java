/*
 * Stores and reads strings and ints in one private SharedPreferences file, so every key shares a
 * single namespace across the SDK.
 */
package com.game.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the SDK: one SharedPreferences file for all keys.
 */
public class StoreUtils {

    private static final String STORE_NAME = "ug_sdk_store";

    private static SharedPreferences getStore(Context context) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk later, so a getString right
        // after sees the new value. Storing null removes the key.
        getStore(context).edit().putString(key, value).apply();
    }

    /**
     * null when the key was never stored.
     */
    public static String getString(Context context, String key) {
        return getStore(context).getString(key, null);
    }

    public static void putInt(Context context, String key, int value) {
        getStore(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getStore(context).getInt(key, defaultValue);
    }
}
