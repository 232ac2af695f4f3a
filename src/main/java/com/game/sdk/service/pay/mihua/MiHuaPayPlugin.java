/*
 * Keeps the state of one payment in a shared singleton and turns a server order query into a
 * success or failure callback. pay validates the order data, stores the coin flag, order id and
 * listener, and opens the JSON's payUrl in an external browser. On return, onPayBack runs
 * checkOrder, which queries the coin or game order API for the logged-in user, and apiListener
 * forwards the answer to the stored listener. Each pay call overwrites the stored order, so only
 * the latest one is checked.
 */
package com.game.sdk.service.pay.mihua;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
 * 米花支付服务
 */
public class MiHuaPayPlugin {

    private static MiHuaPayPlugin instance;

    // 是否米花币充值
    private boolean payForCoin;
    // 当前订单号
    private String currOrderID;
    // 支付回调接口
    private IPlatformPayListener listener;

    /**
     * Created lazily on first use; the activity reaches the stored order through this instance.
     */
    public static MiHuaPayPlugin getInstance() {
        if (instance == null) {
            instance = new MiHuaPayPlugin();
        }

        return instance;
    }

    public void pay(Activity context, boolean payForCoin, String orderID, String orderData, IPlatformPayListener listener) {
        Log.d("XSDK", "mihua pay enter. order data:" + orderData);
        // Empty orderData is reported as a failure; with no listener there is nobody to notify.
        if (TextUtils.isEmpty(orderData) || listener == null) {
            Log.e("XSDK", "mihua pay failed. orderData and listener can not be null");
            if (listener != null) {
                listener.onPayFailed("mihua pay failed. orderData can not be null");
            }
            return;
        }

        // Stored before the JSON is parsed, so a later checkOrder still targets this order even if
        // parsing or the url check below fails.
        this.payForCoin = payForCoin;
        this.currOrderID = orderID;
        this.listener = listener;

        try {
            JSONObject json = new JSONObject(orderData);

            // A missing "payUrl" and an empty one both give "" and end in onPayFailed, with
            // nothing opened.
            String webUrl = json.optString("payUrl", "");
            if (TextUtils.isEmpty(webUrl)) {
                android.util.Log.e("XSDK", "mihua h5 pay failed. webUrl can not be null");
                listener.onPayFailed("mihua h5 pay failed. webUrl can not be null");
                return;
            }

            // 直接打开浏览器
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        } catch (Exception e) {
            // Catches JSON parse errors and a failing startActivity, such as when no app can
            // handle the url.
            listener.onPayFailed("mihua pay failed with exception:" + e.getMessage());
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }

    public void onPayBack() {
        checkOrder();
    }

    public void checkOrder() {
        Log.d("XSDK", "mihua pay complete. begin to check order...");
        UUser user = LoginManager.getInstance().getCurrLoginUser();

        if (user == null) {
            android.util.Log.e("XSDK", "checkOrder failed. user is not exists. not login ? ");
            onPayFailed("user not login");
            return;
        }

        // orderID is stored exactly as it was passed, so an empty id, or no earlier pay call, ends
        // here.
        if (TextUtils.isEmpty(currOrderID)) {
            onPayFailed("current order id is not exists");
            return;
        }

        // CoinPayApi handles coin charges and PayApi handles game charges; both report to the same
        // apiListener.
        if (payForCoin) {
            android.util.Log.d("XSDK", "mihua h5 pay begin check order for coin charge...");
            CoinPayApi.queryOrder(user.getUid(), currOrderID, apiListener);
        } else {
            android.util.Log.d("XSDK", "mihua h5 pay begin check order for game charge...");
            PayApi.queryOrder(user.getUid(), currOrderID, apiListener);
        }
    }

    private IApiListener<UOrderQueryResult> apiListener = new IApiListener<UOrderQueryResult>() {
        @Override
        public void onSuccess(UOrderQueryResult data) {
            int orderStatus = data.getStatus();

            // Only status 3 counts as paid. Any other value, e.g. 1 or 2, is reported as a
            // failure, as is a failed request below.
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

    /**
     * listener is set only by a pay call that passed validation; until then both helpers do
     * nothing.
     */
    private void onPaySuccess() {
        if (listener != null) {
            listener.onPaySuccess();
        }
    }

    private void onPayFailed(String msg) {
        if (listener != null) {
            listener.onPayFailed(msg);
        }
    }
}
