/*
 * Reports a user's play sessions to the server and reads back online information as a UOnlineInfo.
 * startGame takes only a uid, while stopGame, updateTime and queryOnlineInfo also send a
 * sessionID. All four share parseOnlineResult and the same mapping: unparseable success responses
 * become R_CODE_EXCEPTION failures, and request failures are forwarded unchanged. Every method's
 * listener receives a UOnlineInfo on success.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UOnlineInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOnlineApi {

    public static void startGame(String uid, final IApiListener<UOnlineInfo> listener) {
        // Only the uid is sent; no sessionID is passed in. As elsewhere, a null uid is sent as the
        // text "null".
        ApiRequest request = new ApiRequest.Builder("/user/online/start")
                .addParam("uid", "" + uid)
                .build();
        request.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                UOnlineInfo info = parseOnlineResult(response);
                if (info != null) {
                    listener.onSuccess(info);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "startGame response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    public static void stopGame(String uid, String sessionID, final IApiListener<UOnlineInfo> listener) {
        // The sessionID is sent as given, while the uid is joined onto an empty string.
        ApiRequest request = new ApiRequest.Builder("/user/online/stop")
                .addParam("uid", "" + uid)
                .addParam("sessionID", sessionID)
                .build();
        request.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                UOnlineInfo info = parseOnlineResult(response);
                if (info != null) {
                    listener.onSuccess(info);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "stopGame response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    public static void updateTime(String uid, String sessionID, final IApiListener<UOnlineInfo> listener) {
        // The parameters match stopGame; only the path differs.
        ApiRequest request = new ApiRequest.Builder("/user/online/update")
                .addParam("uid", "" + uid)
                .addParam("sessionID", sessionID)
                .build();
        request.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                UOnlineInfo info = parseOnlineResult(response);
                if (info != null) {
                    listener.onSuccess(info);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "updateTime response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /***
     * 查询该账号在线信息
     * @param uid
     * @param sessionID
     * @param listener
     */
    public static void queryOnlineInfo(String uid, String sessionID, final IApiListener<UOnlineInfo> listener) {
        // The parameters match stopGame and updateTime; the result is parsed the same way.
        ApiRequest request = new ApiRequest.Builder("/user/online/query")
                .addParam("uid", "" + uid)
                .addParam("sessionID", sessionID)
                .build();
        request.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                UOnlineInfo info = parseOnlineResult(response);
                if (info != null) {
                    listener.onSuccess(info);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "queryOnlineInfo response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * Returns null when data is absent or not an object, or when buildFromJSON throws
     * JSONException. Every caller reports that null as a parse failure with its own message.
     */
    private static UOnlineInfo parseOnlineResult(JSONObject response) {
        try {
            JSONObject dataObj = response.optJSONObject("data");
            if (dataObj == null) {
                return null;
            }
            UOnlineInfo info = new UOnlineInfo();
            info.buildFromJSON(dataObj);
            return info;
        } catch (JSONException e) {
            // The exception is logged under the "XSDK" tag before null is returned, so the
            // listener sees only the generic message.
            Log.e("XSDK", "parseOnlineResult failed. response parse failed with exception.", e);
            return null;
        }
    }
}
