/*
 * Fetches the server's /user/kefu data and returns it as a UKefuInfo, passing ApiRequest failures
 * through unchanged.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UKefuInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class KefuApi {

    public static void getKefuInfo(final IApiListener<UKefuInfo> listener) {
        new ApiRequest.Builder("/user/kefu")
                .build().execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        UKefuInfo u = parseKefuResult(json);
                        if (u != null) {
                            listener.onSuccess(u);
                        } else {
                            // A parse failure here reports R_CODE_EXCEPTION (4), not the
                            // R_CODE_RESPONSE_ERROR that DeviceApi and CoinPayApi use for the same
                            // case.
                            listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "get kefu info response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errMsg) {
                        listener.onFailed(errorCode, errMsg);
                    }
                });
    }

    /**
     * Returns null both when data is missing and when buildFromJSON throws JSONException, so the
     * caller cannot tell the two apart; the error is only logged.
     */
    private static UKefuInfo parseKefuResult(JSONObject json) {
        try{
            JSONObject d = json.optJSONObject("data");
            if (d == null) {
                return null;
            }
            UKefuInfo u = new UKefuInfo();
            u.buildFromJSON(d);
            return u;
        } catch (JSONException e) {
            Log.e("XSDK", "parseKefuResult failed. response parse failed with exception.", e);
        }
        return null;
    }
}
