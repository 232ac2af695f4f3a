/*
 * Drives QR code payment. pay stores the coin flag, order id and listener in the shared singleton,
 * then opens QRCodePayActivity with the "webUrl" field of the order JSON. When that activity
 * reports back, onPayBack runs checkOrder, which queries the coin or game order API for the
 * logged-in user; apiListener turns the reply into a call on the stored listener. Each pay call
 * replaces the stored order, so only the latest one is checked.
 */
package com.game.sdk.service.pay.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.CoinPayApi;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UOrderQueryResult;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.pay.IPlatformPayListener;

import org.json.JSONObject;

/**
 * 二维码支付服务
 */
public class QRCodePayPlugin {

    private static QRCodePayPlugin instance;

    // 是否为代币充值
    private boolean payForCoin;
    // 当前订单号
    private String currOrderID;
    // 支付回调接口
    private IPlatformPayListener listener;

    /**
     * Created lazily; QRCodePayActivity uses it to reach the stored order.
     */
    public static QRCodePayPlugin getInstance() {
        if (instance == null) {
            instance = new QRCodePayPlugin();
        }

        return instance;
    }

    public void pay(Activity context, boolean payForCoin, String orderID, String orderData, IPlatformPayListener listener) {
        Log.d("XSDK", "qrcode pay enter. order data:" + orderData);
        // Empty orderData is reported as a failure; with no listener there is nobody to notify.
        if (TextUtils.isEmpty(orderData) || listener == null) {
            Log.e("XSDK", "qrcode pay failed. orderData and listener can not be null");
            if (listener != null) {
                listener.onPayFailed("qrcode pay failed. orderData can not be null");
            }
            return;
        }

        // Stored before parsing, so the order id is set even when the JSON or the url check below
        // fails.
        this.payForCoin = payForCoin;
        this.currOrderID = orderID;
        this.listener = listener;

        try {
            JSONObject json = new JSONObject(orderData);

            // A missing "webUrl" and an empty one both give "" and end in onPayFailed.
            String webUrl = json.optString("webUrl", "");
            if (TextUtils.isEmpty(webUrl)) {
                android.util.Log.e("XSDK", "qrcode h5 pay failed. webUrl can not be null");
                listener.onPayFailed("qrcode h5 pay failed. webUrl can not be null");
                return;
            }

            Intent intent = new Intent(context, QRCodePayActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The activity reads only the "url" extra; the later check uses currOrderID stored
            // above, not this extra.
            intent.putExtra("orderID", orderID);
            intent.putExtra("url", webUrl);
            context.startActivity(intent);
        } catch (Exception e) {
            listener.onPayFailed("qrcode pay failed with exception:" + e.getMessage());
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }

    public void onPayBack() {
        checkOrder();
    }

    public void checkOrder() {
        UUser user = LoginManager.getInstance().getCurrLoginUser();

        if (user == null) {
            android.util.Log.e("XSDK", "checkOrder failed. user is not exists. not login ? ");
            onPayFailed("user not login");
            return;
        }

        // An empty orderID passed to pay, or no pay call at all, ends here.
        if (TextUtils.isEmpty(currOrderID)) {
            onPayFailed("current order id is not exists");
            return;
        }

        // CoinPayApi handles coin charges and PayApi handles game charges; both answer on
        // apiListener.
        if (payForCoin) {
            android.util.Log.d("XSDK", "qrcode h5 pay begin check order for coin charge...");
            CoinPayApi.queryOrder(user.getUid(), currOrderID, apiListener);
        } else {
            android.util.Log.d("XSDK", "qrcode h5 pay begin check order for game charge...");
            PayApi.queryOrder(user.getUid(), currOrderID, apiListener);
        }
    }

    private IApiListener<UOrderQueryResult> apiListener = new IApiListener<UOrderQueryResult>() {
        @Override
        public void onSuccess(UOrderQueryResult data) {
            int orderStatus = data.getStatus();

            // Only status 3 is success. Any other status, e.g. 2, becomes onPayFailed, just as a
            // failed request does.
            if (orderStatus == 3) {
                // 订单已经成功
                onPaySuccess();
            } else {
                onPayFailed("order check result: not success");
            }
        }

        @Override
        public void onFailed(int errorCode, String msg) {
            onPayFailed("order check failed");
        }
    };

    private void onPaySuccess() {
        if (listener != null) {
            listener.onPaySuccess();
        }
    }

    /**
     * Does nothing until a pay call has passed validation and set listener.
     */
    private void onPayFailed(String msg) {
        if (listener != null) {
            listener.onPayFailed(msg);
        }
    }
}
