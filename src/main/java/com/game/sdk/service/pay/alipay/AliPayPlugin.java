/*
 * Runs one Alipay payment. pay checks the listener and the order string, then a background thread
 * runs PayTask.payV2 and maps its result status to a cancel, a failure or a server check.
 * checkOrder asks the server, through the coin or the game order API, whether the order is paid,
 * and only a paid answer becomes success. Each path ends in a listener callback, except when the
 * listener itself is null.
 */
package com.game.sdk.service.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.CoinPayApi;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UOrderQueryResult;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.pay.IPlatformPayListener;

import java.util.Map;

/**
 * 支付宝支付
 * Pays through Alipay's client SDK (PayTask, which uses the Alipay app or its own H5 page). The
 * orderData the server returns for types 1 and 7 is the signed Alipay order string, given to
 * PayTask as is. Lazily created singleton; getInstance does no locking.
 */
public class AliPayPlugin {

    private static AliPayPlugin instance;

    public static AliPayPlugin getInstance() {
        if (instance == null) {
            instance = new AliPayPlugin();
        }

        return instance;
    }

    /**
     * 支付宝支付入口
     * @param activity
     * @param payType 1或7，都由支付宝SDK处理
     * @param payForCoin 为true表示直接充值游戏币，false表示支付游戏道具
     * @param orderID
     * @param orderData 支付宝订单串
     * @param listener
     */
    public void pay(final Activity activity, int payType, final boolean payForCoin, final String orderID,
            final String orderData, final IPlatformPayListener listener) {
        Log.d("XSDK", "alipay pay enter. pay type:" + payType + "; order data:" + orderData);
        // With no listener there is nobody to notify, so this case only logs and returns.
        if (listener == null) {
            Log.e("XSDK", "alipay pay failed. listener can not be null");
            return;
        }
        // An empty order string is rejected before any thread starts, so PayTask never sees it.
        if (TextUtils.isEmpty(orderData)) {
            Log.e("XSDK", "alipay pay failed. orderData can not be null");
            listener.onPayFailed("alipay pay failed. orderData can not be null");
            return;
        }

        // PayTask.payV2 blocks until the payment ends, so it must not run on the UI thread. The
        // listener is called from this thread; the callers move to the UI thread themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PayTask task = new PayTask(activity);
                    // The second argument asks PayTask to show its own loading indicator while the
                    // payment runs.
                    Map<String, String> result = task.payV2(orderData, true);
                    // A null result leaves status null, which matches neither code and is reported
                    // as a failure with a null memo.
                    String status = result == null ? null : result.get("resultStatus");
                    Log.d("XSDK", "alipay pay result:" + result);

                    if ("9000".equals(status)) {
                        // The client result alone is not trusted: the server says whether the
                        // order is paid.
                        checkOrder(payForCoin, orderID, listener);
                    } else if ("6001".equals(status)) {
                        // 6001 is reported as a cancel rather than a failure, so callers can tell
                        // a backed-out payment from an error.
                        listener.onPayCanceled();
                    } else {
                        // memo is only copied into the failure message together with the status.
                        String memo = result == null ? null : result.get("memo");
                        listener.onPayFailed("alipay pay failed. status:" + status + "; memo:" + memo);
                    }
                } catch (Exception e) {
                    // Exceptions from PayTask, or from the part of checkOrder that runs before the
                    // query is sent, become onPayFailed with the exception's message.
                    Log.e("XSDK", "alipay pay failed with exception.", e);
                    listener.onPayFailed("alipay pay failed with exception:" + e.getMessage());
                }
            }
        }, "alipay-pay").start();
    }

    /**
     * Runs on the pay thread; the query's callbacks arrive wherever the API delivers them.
     */
    private void checkOrder(boolean payForCoin, String orderID, final IPlatformPayListener listener) {
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        // Without a logged-in user there is no uid to query with, so a payment that Alipay
        // reported as done is still reported as failed.
        if (user == null) {
            Log.e("XSDK", "alipay checkOrder failed. user is not exists. not login ? ");
            listener.onPayFailed("user not login");
            return;
        }

        IApiListener<UOrderQueryResult> apiListener = new IApiListener<UOrderQueryResult>() {
            @Override
            public void onSuccess(UOrderQueryResult data) {
                // Only status 3 means the order is paid.
                if (data.getStatus() == 3) {
                    listener.onPaySuccess();
                } else {
                    // Any status other than 3 fails at once with no retry, so an order the server
                    // has not yet marked as paid ends as a failure.
                    listener.onPayFailed("order check result: not success");
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // The error code and message are dropped; the listener only learns that the check
                // failed.
                listener.onPayFailed("order check failed");
            }
        };

        // payForCoin selects the coin-charge or game-charge query endpoint.
        if (payForCoin) {
            Log.d("XSDK", "alipay begin check order for coin charge...");
            // Both query APIs take the same uid, orderID and listener; only the endpoint differs.
            CoinPayApi.queryOrder(user.getUid(), orderID, apiListener);
        } else {
            Log.d("XSDK", "alipay begin check order for game charge...");
            PayApi.queryOrder(user.getUid(), orderID, apiListener);
        }
    }
}
