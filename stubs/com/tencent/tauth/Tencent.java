// Stand-in for the QQ open SDK's entry class (com.tencent.tauth.Tencent); not the real SDK.
// Login starts the QQ app's authorisation for result (package com.tencent.mobileqq, action
// com.tencent.mobileqq.action.AUTHORIZE, extras app_id and scope, request code 11101); the QQ app
// answers the activity with a result Intent, which onActivityResultData reads:
//   RESULT_OK with string extras access_token, expires_in, openid   -> onComplete(JSONObject)
//   RESULT_OK with int extra error_code (and string error_message)  -> onError
//   any other result code, or no Intent                             -> onCancel
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** Request code of the QQ app's authorisation. */
    private static final int REQUEST_LOGIN = 11101;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** The QQ app's authorisation screen, started with extras app_id and scope. */
    private static final String ACTION_AUTHORIZE = "com.tencent.mobileqq.action.AUTHORIZE";

    private static boolean permissionGranted;

    /** Whether the QQ app is installed, asked once until resetTargetAppInfoCache. */
    private static Boolean qqInstalled;

    private final String appId;

    private String accessToken;
    private String expiresIn;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The user's consent to the privacy terms; login refuses to start without it. */
    public static void setIsPermissionGranted(boolean granted, String buildModel) {
        permissionGranted = granted;
    }

    public static void resetTargetAppInfoCache() {
        qqInstalled = null;
    }

    public boolean isQQInstalled(Context context) {
        if (qqInstalled == null) {
            try {
                context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                qqInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                qqInstalled = false;
            }
        }
        return qqInstalled;
    }

    /** Starts the QQ app's authorisation; 0 when started, -1 when it could not be. */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (!permissionGranted) {
            listener.onError(new UiError(-1, "privacy permission not granted"));
            return -1;
        }
        Intent intent = new Intent(ACTION_AUTHORIZE)
                .setPackage(QQ_PACKAGE)
                .putExtra("app_id", appId)
                .putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
            return 0;
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ cannot authorize: " + e.getMessage()));
            return -1;
        }
    }

    /** Reads the QQ app's answer (see the top of this file) and calls the listener. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        // requestCode is not checked here. Any result that comes with a listener is read as QQ's
        // answer and gives true. The SDK passes over request codes that are not its own.
        if (listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("error_code")) {
            listener.onError(new UiError(data.getIntExtra("error_code", -1),
                    data.getStringExtra("error_message")));
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("access_token", data.getStringExtra("access_token"));
                json.put("expires_in", data.getStringExtra("expires_in"));
                json.put("openid", data.getStringExtra("openid"));
                listener.onComplete(json);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage()));
            }
        }
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
