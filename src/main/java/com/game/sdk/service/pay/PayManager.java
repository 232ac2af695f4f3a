/*
 * Runs the payment flow for a game order. pay validates the order, ignores repeat taps, and
 * records the order and listener. It then shows any type-3 notice, runs the age-limit check, and
 * either opens PayActivity or, in sandbox mode, creates the order on the server directly. Each
 * step continues only from the previous step's callback, and each continuation is moved onto the
 * UI thread. The public onPaySuccess, onPayFailed and onPayCancel methods report to the stored
 * listener and clear the current order, which re-enables pay.
 */
package com.game.sdk.service.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UOrderResult;
import com.game.sdk.data.UUser;
import com.game.sdk.service.idcard.AgeLimitManager;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.notice.NoticeManager;
import com.game.sdk.ui.activities.PayActivity;
import com.game.sdk.ui.utils.UGLoadingUtils;
import com.game.sdk.utils.DeviceUtils;

/**
 * 支付管理类
 */
public class PayManager {

    private static PayManager instance = null;

    /**
     * Time of the last accepted pay call, used for the two-second repeat guard.
     */
    private long lastOpTime;
    private IPayListener listener;
    /**
     * Non-null while a payment is in progress. It is cleared by the three onPay result methods.
     */
    private UOrder currPayingOrder;

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * A null context or order, or a missing required field, fails at once with a tip and does not
     * touch the stored state.
     */
    public void pay(final Activity context, final UOrder order, IPayListener listener) {
        if (context == null || order == null) {
            ResourceUtils.showTip(context, ResourceUtils.getString(context, "R.string.ug_params_invalid"));
            if (listener != null) {
                listener.onPayFailed(order, "params error");
            }
            return;
        }
        // Price must be positive, and product id, product name, server id and role id must be
        // non-empty.
        if (order.getPrice() <= 0 || TextUtils.isEmpty(order.getProductID())
                || TextUtils.isEmpty(order.getProductName()) || TextUtils.isEmpty(order.getServerID())
                || TextUtils.isEmpty(order.getRoleID())) {

            ResourceUtils.showTip(context, ResourceUtils.getString(context, "R.string.ug_params_invalid"));
            if (listener != null) {
                listener.onPayFailed(order, "params error");
            }
            return;
        }

        // 1.防止多次点击
        if (currPayingOrder != null && System.currentTimeMillis() - lastOpTime < 2000) {
            Log.w("XSDK", "now is paying. just ignore");
            return;
        }
        currPayingOrder = order;
        this.listener = listener;
        lastOpTime = System.currentTimeMillis();

        // 2.检查公告
        NoticeManager.getInstance().checkAndShowNotice(context, 3, new NoticeManager.INoticeCallback() {
            @Override
            public void onNoticeClosed() {
                // The notice callback may run on a network thread, so the age check is moved to
                // the UI thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 3.防沉迷检查，检查通过继续，否则取消
                        checkAgeLimitBeforePay(context, order);
                    }
                });
            }
        });
    }

    // 检查防沉迷, 通过则支付，未通过则取消
    private  void checkAgeLimitBeforePay(final Activity context, final UOrder order) {
        // A refusal from the age-limit check ends the payment as a cancel, which reports the order
        // and clears it.
        AgeLimitManager.getInstance().checkAgeLimitBeforePay(order, new AgeLimitManager.IPayCheckListener() {
            @Override
            public void onCheckResult(final boolean canPay) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (canPay) {
                            // 4.调用支付
                            doPay(context, order);
                        } else {
                            Log.e("XSDK", "pay canceled by id card limit system");
                            onPayCancel();
                        }
                    }
                });
            }
        });
    }

    /**
     * 支付，打开支付界面，沙盒模式下直接创建订单
     */
    private void doPay(final Activity context, final UOrder order) {
        // Outside sandbox mode the order is passed to PayActivity and this method returns without
        // reporting any result. The result is reported later through the public onPay methods.
        if (!GlobalConfig.getInstance().isSandboxPay()) {
            Intent i = new Intent(context, PayActivity.class);
            i.putExtra("order", order);
            context.startActivity(i);
            return;
        }
        // 沙盒支付
        UUser currLoginUser = LoginManager.getInstance().getCurrLoginUser();
        // Sandbox orders need a logged-in user id. Without one the payment is cancelled.
        if (currLoginUser == null) {
            Log.e("XSDK", "createOrder failed. the user is null. user not login?");
            onPayCancel();
            return;
        }
        UGLoadingUtils.showCustomLoading(context, ResourceUtils.getString(context, "R.string.ug_rn_tip_for_sandbox_loading"));
        order.setPayType(0);
        PayApi.createOrder(order, currLoginUser.getUid(), DeviceUtils.getDeviceID(context), 0, 0, new IApiListener<UOrderResult>() {
            @Override
            public void onSuccess(final UOrderResult orderResult) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UGLoadingUtils.hideCustomLoading();
                        Log.d("XSDK", "create order for sandbox success.");

                        // 沙盒支付
                        order.setOrderResult(orderResult);
                        ResourceUtils.showTip(context, "R.string.ug_rn_tip_for_sandbox_suc");
                        onPaySuccess();
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("XSDK", "sandbox pay failed. createOrder failed. code:" + code + ";msg:" + msg);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading indicator is hidden on both the success and failure paths,
                        // before the result is reported.
                        UGLoadingUtils.hideCustomLoading();
                        ResourceUtils.showTip(context, "R.string.ug_rn_tip_for_sandbox_failed");
                        onPayFailed(1, "create order failed");
                    }
                });
            }
        });
    }


    /**
     * 支付成功
     */
    public void onPaySuccess() {
        // The listener stays set after a result; only the current order is cleared. A later result
        // with no new pay call reports a null order.
        if (listener != null) {
            listener.onPaySuccess(currPayingOrder);
        }
        currPayingOrder = null;
    }

    /**
     * 支付失败
     */
    public void onPayFailed(int code, String msg) {
        if (listener != null) {
            listener.onPayFailed(currPayingOrder, msg);
        }
        currPayingOrder = null;
    }

    /**
     * 支付取消
     */
    public void onPayCancel() {
        if (listener != null) {
            listener.onPayCanceled(currPayingOrder);
        }
        currPayingOrder = null;
    }

}
