/*
 * Reads this APK's distribution pack id from the manifest meta-data, returning "" when there is no
 * context or the APK names none.
 */
package com.game.sdk.utils;

import android.content.Context;

import com.game.sdk.common.utils.GUtils;

/**
 * The sub-package (distribution pack) id of this APK, sent with every request as packID.
 * A pack build names it in the manifest's application meta-data XSDK_PACK_ID.
 */
public class PackIDUtils {

    private static final String PACK_ID_KEY = "XSDK_PACK_ID";

    /**
     * "" when the APK names no pack id (never null: the value is signed as it is).
     */
    public static String getSubPackID(Context context) {
        // Without a context the meta-data cannot be read, so "" is returned.
        if (context == null) {
            return "";
        }
        String packID = GUtils.getMetaData(context, PACK_ID_KEY);
        // A missing key becomes "", matching the rule that the value is signed as it is.
        return packID == null ? "" : packID;
    }
}
