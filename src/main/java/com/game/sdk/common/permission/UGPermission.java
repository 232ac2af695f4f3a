/*
 * Singleton that receives runtime-permission results the host forwards and logs one line per
 * permission, with whether it was granted. It changes no state and calls nothing back, so it only
 * serves as a trace while debugging.
 */
package com.game.sdk.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.game.sdk.common.log.Log;

/**
 * Receives the results of runtime permission requests forwarded by the host activity
 * (SDKManager.onRequestPermissionResult). The SDK itself requests no runtime permission, so a
 * result is only logged.
 */
public class UGPermission {

    private static UGPermission instance;

    private UGPermission() {
    }

    public static synchronized UGPermission getInstance() {
        if (instance == null) {
            instance = new UGPermission();
        }
        return instance;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A cancelled permission request can deliver empty arrays, and then the loop simply does
        // not run.
        if (permissions == null || grantResults == null) {
            return;
        }
        // The loop stops at the shorter array, so arrays of different lengths never cause an index
        // error.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Log.d("XSDK", "permission result. requestCode:" + requestCode + "; permission:" + permissions[i]
                    + "; granted:" + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
    }
}
