/*
 * Asks the server for a user's age-limit information and returns it to the caller as a
 * UAgeLimitInfo. queryLimitInfo builds and runs the request. Its callback hands the response to
 * parseResult. A missing data object or a JSON error is reported as a failure with
 * ApiRequest.R_CODE_EXCEPTION, and request failures reach the listener unchanged.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UAgeLimitInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgeLimitApi {

    public static void queryLimitInfo(String uid, final IApiListener<UAgeLimitInfo> listener) {
        // The uid is joined to an empty string, so a null uid is sent as the text "null".
        ApiRequest request = new ApiRequest.Builder("/user/limit/query")
                .addParam("uid", "" + uid)
                .build();
        request.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                UAgeLimitInfo info = parseResult(response);
                if (info != null) {
                    listener.onSuccess(info);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "queryLimitInfo response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    private static UAgeLimitInfo parseResult(JSONObject response) {
        try {
            // optJSONObject returns null when data is missing or is not an object, and the caller
            // treats that as a parse failure.
            JSONObject dataObj = response.optJSONObject("data");
            if (dataObj == null) {
                return null;
            }
            UAgeLimitInfo ageLimitInfo = new UAgeLimitInfo();
            ageLimitInfo.buildFromJSON(dataObj);
            return ageLimitInfo;
        } catch (JSONException e) {
            Log.e("XSDK", "parseResult failed. response parse failed with exception.", e);
            return null;
        }
    }

}
