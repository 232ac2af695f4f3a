/*
 * Server calls for payment. getPayInfo fetches the user's coin value, discount and pay methods.
 * createOrder registers an order built from UOrder plus the coin count and cost price passed in,
 * and queryOrder reads back an order's status. Each call wraps ApiRequest, passes its failures to
 * the listener unchanged, and parses the data object of a code 0 reply into a typed result. A
 * parse problem is reported as R_CODE_EXCEPTION by getPayInfo but as R_CODE_RESPONSE_ERROR by the
 * two order calls.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.PayInfo;
import com.game.sdk.data.PayMethod;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UOrderQueryResult;
import com.game.sdk.data.UOrderResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayApi {

    /**
     * platform is always sent as the fixed value "1"; an empty uid is dropped by the Builder.
     */
    public static void getPayInfo(String uid, final IApiListener<PayInfo> listener) {
        new ApiRequest.Builder("/order/payInfo")
                .addParam("uid", uid)
                .addParam("platform", "1")
                .build().execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        PayInfo r = parsePayMethodsResult(json);
                        if (r != null) {
                            listener.onSuccess(r);
                        } else {
                            listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "getPayMethods response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errMsg) {
                        listener.onFailed(errorCode, errMsg);
                    }
                });
    }


    /**
     * order is final because the reply handler reads its payType as a fallback; the listener must
     * not be null.
     */
    public static void createOrder(final UOrder order,
                                   String userID, String deviceID,
                                   long costCoinNum,
                                   long costPrice,
                                   final IApiListener<UOrderResult> listener) {
        // payType, costCoinNum and costPrice go through "" + and so are always sent, while any
        // null or empty string field of the order is left out by the Builder.
        new ApiRequest.Builder("/order/create")
                .addParam("uid", userID)
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .addParam("deviceID", deviceID)

                .addParam("payType", "" + order.getPayType())
                .addParam("orderType", "" + order.getOrderType())
                .addParam("cpOrderID", order.getCpOrderID())
                .addParam("extra", order.getExtra())
                .addParam("payNotifyUrl", order.getPayNotifyUrl())
                .addParam("price", "" + order.getPrice())
                .addParam("costCoinNum", "" + costCoinNum)
                .addParam("costPrice", "" + costPrice)
                .addParam("currency", order.getCurrency())
                .addParam("productID", order.getProductID())
                .addParam("productName", order.getProductName())
                .addParam("productDesc", order.getProductDesc())
                .addParam("roleID", order.getRoleID())
                .addParam("roleName", order.getRoleName())
                .addParam("roleLevel", order.getRoleLevel())
                .addParam("serverID", order.getServerID())
                .addParam("serverName", order.getServerName())
                .addParam("vip", order.getVip())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            JSONObject d = json.optJSONObject("data");
                            if (d == null) {
                                listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "createOrder failed. response parse failed");
                                return;
                            }
                            UOrderResult uOrderResult = new UOrderResult();
                            // orderID and productID are required; if either is missing, getString
                            // throws and the call is reported as R_CODE_RESPONSE_ERROR.
                            uOrderResult.setOrderID(d.getString("orderID"));
                            uOrderResult.setProductID(d.getString("productID"));
                            // Optional fields: realProductID and orderData default to "", payType
                            // falls back to the requested order's payType, and payProvider falls
                            // back to "direct".
                            uOrderResult.setRealProductID(d.optString("realProductID", ""));
                            uOrderResult.setOrderData(d.optString("orderData"));
                            uOrderResult.setPayType(d.optInt("payType", order.getPayType()));
                            uOrderResult.setPayProvider(d.optString("payProvider", "direct"));
                            listener.onSuccess(uOrderResult);
                        } catch (JSONException e) {
                            Log.e("XSDK", "createOrder failed. response parse failed with exception.", e);
                            listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "createOrder failed. response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errMsg) {
                        listener.onFailed(errorCode, errMsg);
                    }
                });
    }

    /**
     * Same request shape and parsing as CoinPayApi.queryOrder but against /order/query, so a
     * change to the reply format has to be made in both.
     */
    public static void queryOrder(String uid, String orderId, final IApiListener<UOrderQueryResult> listener) {
        new ApiRequest.Builder("/order/query").addParam("uid", uid).addParam("orderID", orderId).build()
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

    private static PayInfo parsePayMethodsResult(JSONObject json) {
        try{
            // data: { coin, discount, methods: [{id, name, method, discount, balance}] }

            JSONObject d = json.optJSONObject("data");
            if (d == null) {
                return null;
            }
            PayInfo pi = new PayInfo();
            // A missing coin is read as 0.
            pi.setCoin(d.optLong("coin", 0));
            // discount is read as a string and then parsed, so both "8.5" and 8.5 in the reply
            // give 8.5f and a missing value gives 10.0f. A non-numeric value throws
            // NumberFormatException, which this catch does not handle, so it reaches ApiRequest's
            // catch and ends as R_CODE_RESPONSE_ERROR.
            pi.setDiscount(Float.parseFloat(d.optString("discount", "10")));
            final JSONArray a = d.optJSONArray("methods");
            // A missing or empty methods array leaves the PayInfo's method list unset rather than
            // setting an empty list.
            if(a != null && a.length()!=0){
                List<PayMethod> ms = new ArrayList<PayMethod>();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject m = a.getJSONObject(i);
                    PayMethod pm = new PayMethod();
                    // id, name and method are required in every entry; one bad entry throws, the
                    // whole PayInfo becomes null and getPayInfo reports R_CODE_EXCEPTION. discount
                    // and balance default to 0.
                    pm.setId(m.getInt("id"));
                    pm.setName(m.getString("name"));
                    pm.setMethod(m.getString("method"));
                    pm.setDiscount(m.optInt("discount", 0));
                    pm.setBalance(m.optInt("balance", 0));
                    ms.add(pm);
                }
                pi.setMethods(ms);
            }
            return pi;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("XSDK", "parsePayMethodsResult failed. response parse failed with exception.", e);
        }
        return null;
    }
}
