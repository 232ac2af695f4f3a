/*
 * Asks the server for the status of one coin order and hands back a UOrderQueryResult. Transport,
 * token and business failures from ApiRequest pass to the listener unchanged. A reply without a
 * data object, or without an orderID in it, ends as R_CODE_RESPONSE_ERROR.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UOrderQueryResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinPayApi {

    /**
     * The listener is called without a null check, so it must not be null; an empty uid or orderId
     * is dropped by the Builder and the request still goes out.
     */
    public static void queryOrder(String uid, String orderId, final IApiListener<UOrderQueryResult> listener) {
        new ApiRequest.Builder("/user/center/coin/status").addParam("uid", uid).addParam("orderID", orderId).build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            // {"code":0,"data":{"orderID":"xxxx", "platformOrderID":"xxxx","status":0}}
                            JSONObject d = json.optJSONObject("data");
                            if (d == null) {
                                listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "queryOrder failed. response parse failed");
                                return;
                            }
                            UOrderQueryResult uOrderResult = new UOrderQueryResult();
                            uOrderResult.setOrderID(d.getString("orderID"));
                            // Only orderID is required; a missing platformOrderID becomes "" and a
                            // missing status becomes 0.
                            uOrderResult.setPlatformOrderID(d.optString("platformOrderID", ""));
                            uOrderResult.setStatus(d.optInt("status", 0));
                            listener.onSuccess(uOrderResult);
                        } catch (JSONException e) {
                            Log.e("XSDK", "queryOrder failed. response parse failed with exception.", e);
                            listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "queryOrder failed. response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errMsg) {
                        listener.onFailed(errorCode, errMsg);
                    }
                });
    }
}
