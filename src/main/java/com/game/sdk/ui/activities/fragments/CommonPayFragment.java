/*
 * Base class for payment screens. Subclasses override onOrderChanged and onPayInfoFetched, and use
 * fetchPayInfo and callPayPlugin to run a payment. setOrder stores a non-null order and fires
 * onOrderChanged. fetchPayInfo asks PayApi for the logged-in user's pay info and hands it to
 * onPayInfoFetched on the UI thread. callPayPlugin picks a pay plugin from the order result's pay
 * type and provider, and routes the plugin's outcome back to the IPayFlowCallback on the UI
 * thread.
 */
package com.game.sdk.ui.activities.fragments;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.PayInfo;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UOrderResult;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.pay.IPlatformPayListener;
import com.game.sdk.service.pay.alipay.AliPayPlugin;
import com.game.sdk.service.pay.mihua.MiHuaPayPlugin;
import com.game.sdk.service.pay.qrcode.QRCodePayPlugin;
import com.game.sdk.service.pay.weixin.WXPayPlugin;
import com.game.sdk.ui.base.BaseFragment;

public class CommonPayFragment extends BaseFragment {

    protected IPayFlowCallback flowCallback;
    protected UOrder order;

    public void setFlowCallback(IPayFlowCallback callback) {
        this.flowCallback = callback;
    }
    
    /**
     * A null order is ignored, leaving the previous order in place with no onOrderChanged call.
     */
    public void setOrder(final UOrder order) {
        if (order == null) {
            return;
        }
        
        this.order = order;
        
        onOrderChanged();
    }
    
    /**
     * Empty hook for subclasses, run right after this.order is set.
     */
    protected void onOrderChanged() {
        
    }
    
    protected void fetchPayInfo() {
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        // Without a logged-in user it only logs and returns, so onPayInfoFetched is not called.
        if (user == null) {
            Log.e("XSDK", "fetchPayMethods failed. the user is null. user not login?");
            return;
        }
        PayApi.getPayInfo(user.getUid(), new IApiListener<PayInfo>() {

            @Override
            public void onSuccess(final PayInfo data) {
                // Both API results are moved onto the UI thread with runOnUiThread before views
                // are touched; on failure the server message is shown as a tip.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onPayInfoFetched(data);
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "fetchPayInfo failed." + msg);
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ResourceUtils.showTip(activity, msg);
                    }
                });
            }
        });
    }
    
    /**
     * Empty hook, run on the UI thread with the fetched pay info.
     */
    protected void onPayInfoFetched(PayInfo payInfo) {
        
    }
    
    protected void callPayPlugin(UOrder order, UOrderResult orderResult) {
        // Each plugin outcome is forwarded to the flow callback on the UI thread.
        IPlatformPayListener payListener = new IPlatformPayListener() {

            @Override
            public void onPaySuccess() {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        flowCallback.onPaySuccess();
                    }
                });
            }

            @Override
            public void onPayFailed(final String msg) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        flowCallback.onPayFailed(msg);
                    }
                });
            }

            @Override
            public void onPayCanceled() {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        flowCallback.onPayCancel();
                    }
                });
            }
        };
        // Pay types 1 and 7 go to AliPayPlugin, and 3 and 6 go to WXPayPlugin, unless the provider
        // equals "mihua" in any case, which sends them to MiHuaPayPlugin instead. Type 8 goes to
        // QRCodePayPlugin. Any other type except 4 starts no plugin but still reaches onPayBegin.
        // For example, type 6 with provider "MIHUA" calls MiHuaPayPlugin.pay.
        switch (orderResult.getPayType()) {
        case 1:
        case 7:
            if ("mihua".equalsIgnoreCase(orderResult.getPayProvider())) {
                MiHuaPayPlugin.getInstance().pay(activity, false, orderResult.getOrderID(),
                        orderResult.getOrderData(), payListener);
            } else {
                AliPayPlugin.getInstance().pay(activity, orderResult.getPayType(), false,
                        orderResult.getOrderID(), orderResult.getOrderData(), payListener);
            }
            break;
        case 3:
        case 6:
            if ("mihua".equalsIgnoreCase(orderResult.getPayProvider())) {
                MiHuaPayPlugin.getInstance().pay(activity, false, orderResult.getOrderID(),
                        orderResult.getOrderData(), payListener);
            } else {
                WXPayPlugin.getInstance().pay(activity, orderResult.getPayType(), false,
                        orderResult.getOrderID(), orderResult.getOrderData(), payListener);
            }
            break;
        case 8:
            QRCodePayPlugin.getInstance().pay(activity, false,
                    orderResult.getOrderID(), orderResult.getOrderData(), payListener);
            break;
        case 4:
            // reported as success right away, without onPayBegin
            flowCallback.onPaySuccess();
            return;
        }
        
        // onPayBegin is reported after the plugin call. Its last argument repeats the same
        // case-insensitive "mihua" provider check used in the switch.
        if (flowCallback != null) {
            flowCallback.onPayBegin(orderResult.getPayType(), orderResult, "mihua".equalsIgnoreCase(orderResult.getPayProvider()));
        }
    }
    
    /**
     * Steps of a payment flow reported to the host; onPayNeedHelp is not called from this class.
     */
    public interface IPayFlowCallback {
        void onPayNeedHelp();
        void onPayBegin(int payway, UOrderResult orderResult, boolean useMihua);
        void onPaySuccess();
        void onPayFailed(String reason);
        void onPayCancel();
    }
}
