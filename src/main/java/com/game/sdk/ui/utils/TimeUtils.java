/*
 * Turns a last-login timestamp in milliseconds into a short relative Chinese text, falling back to
 * a date for old logins.
 */
package com.game.sdk.ui.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for the account lists.
 */
public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago the last login was, e.g. "刚刚", "5分钟前", "3小时前", "2天前"; older than 30 days
     * gives the date. 0 (accounts saved before the time was kept) gives "未知".
     */
    public static String formatLastTime(Context ctx, long lastLoginTimeMillis) {
        if (lastLoginTimeMillis <= 0) {
            return "未知";
        }
        // Each range divides the elapsed time and drops the remainder: 5 min 59 s gives 5分钟前, and
        // 23 h 59 min gives 23小时前.
        long diff = System.currentTimeMillis() - lastLoginTimeMillis;
        // A login time in the future gives a negative diff, so it also returns 刚刚.
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        if (diff < DAY) {
            return (diff / HOUR) + "小时前";
        }
        if (diff < 30 * DAY) {
            return (diff / DAY) + "天前";
        }
        // A new formatter is made on each call and uses the device's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(lastLoginTimeMillis));
    }
}
