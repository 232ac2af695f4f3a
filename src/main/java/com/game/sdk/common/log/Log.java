/*
 * Static logger that forwards to android.util.Log while one volatile switch is on. The switch
 * starts on, init(Context) sets it from the app's debuggable flag, and destroy turns it off for
 * good. Every level passes msg through String.valueOf. Because the switch is volatile, a change
 * made on one thread is seen at once by threads that log from workers.
 */
package com.game.sdk.common.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * SDK logger with the android.util.Log surface plus an on/off switch.
 * It may be called before init(): the switch starts on, and init(Context) sets it from the app's
 * debuggable flag. A null msg is logged as "null" (android.util.Log throws on it).
 */
public class Log {

    private static final String DEFAULT_TAG = "XSDK";

    private static volatile boolean enable = true;

    /**
     * 初始化日志系统：debuggable的应用输出日志，否则关闭
     */
    public static void init(Context context) {
        // A null context leaves the switch as it is, which is on unless destroy ran.
        if (context == null) {
            return;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // A release build lacks FLAG_DEBUGGABLE, so logging turns off. A missing ApplicationInfo
        // also turns it off.
        enable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 退出日志系统. Nothing is logged afterwards.
     */
    public static void destroy() {
        enable = false;
    }

    public static boolean logEnable() {
        return enable;
    }

    public static void d(String tag, String msg) {
        if (enable) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (enable) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (enable) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (enable) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (enable) {
            android.util.Log.e(tag, String.valueOf(msg), e);
        }
    }

    public static void e(Throwable e) {
        if (enable) {
            // The message is the throwable's toString, so the exception class and its message
            // appear under the default tag.
            android.util.Log.e(DEFAULT_TAG, String.valueOf(e), e);
        }
    }
}
