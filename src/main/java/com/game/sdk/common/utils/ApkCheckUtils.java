/*
 * Tells whether a given package can be seen on the device by asking PackageManager for its info
 * and treating NameNotFoundException as absent.
 */
package com.game.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks for other apps on the device. Android 11+ needs each package in the manifest's
 * &lt;queries&gt;.
 */
public class ApkCheckUtils {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, WEIXIN_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 fetch only basic info, since all this needs is whether the call succeeds.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
