/*
 * Base class for the WeChat auth flow shared by login and bind. doLogin checks the configured app
 * id, creates and registers the WeChat API once, checks that WeChat is installed, and sends an
 * auth request. WXEntryActivity later routes WeChat's reply through handleIntent and onResp. A
 * success code goes to the subclass's doVerify, and cancels and errors go straight to the
 * listener. The static op type is shared by all subclasses and selects which one receives the
 * reply.
 */
package com.game.sdk.service.login.weixin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

/**
 * 微信登录,绑定，基类
 */
public abstract class WXLoginBase {

    public final static int OP_TYPE_LOGIN = 1;
    public final static int OP_TYPE_BIND = 2;

    /**
     * Static and volatile because it is written by the plugin that starts a request and read by
     * WXEntryActivity when WeChat returns.
     */
    private static volatile int currOPType = OP_TYPE_LOGIN;

    public static void setOpType(int type) {
        currOPType = type;
    }
    public static int getOpType() {
        return currOPType;
    }

    /**
     * A weak reference, so a pending auth does not keep the starting activity alive. onVerify
     * checks it before verifying.
     */
    protected WeakReference<Activity> context;
    protected IWXAPI wxApi;
    protected IWXLoginListener listener;

    protected WXLoginBase() {
    }

    protected void doLogin(Activity activity, IWXLoginListener listener) {
        // The listener is replaced on every call, so only the latest caller receives results.
        this.listener = listener;
        context = new WeakReference<>(activity);
        try {
            String wxAppID = GlobalConfig.getInstance().getWxAppID();
            // An empty app id fails immediately, with a tip and a listener callback, and no
            // request is sent.
            if (TextUtils.isEmpty(wxAppID)) {
                ResourceUtils.showTip(activity, "R.string.ug_wx_appid_empty");
                listener.onWXLoginFailed(ResourceUtils.getString(activity, "R.string.ug_wx_appid_empty"));
                return;
            }

            // 1.创建WXAPI
            if (wxApi == null) {
                // Created only on the first call and reused afterwards. The app id read on that
                // first call stays registered for later calls.
                wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), wxAppID);
                wxApi.registerApp(wxAppID);
            }

            // 2.判断微信是否安装
            if (!wxApi.isWXAppInstalled()) {
                Log.e("XSDK", "weixin is not installed");
                ResourceUtils.showTip(activity, "R.string.ug_wx_not_install");
                listener.onWXLoginFailed(ResourceUtils.getString(activity, "R.string.ug_wx_not_install"));
                return;
            }

            // 3.发送login请求
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // 唯一标识，防止跨站攻击
            req.state = "xsdk_wx_login";
            wxApi.sendReq(req);

        } catch (Exception e) {

            listener.onWXLoginFailed("weixin login failed with exception:" + e.getMessage());
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean handleIntent(Intent i, IWXAPIEventHandler handler) {
        // wxApi exists only after doLogin reached step 1, so an entry activity opened without a
        // prior request gets false.
        if (wxApi != null) {
            wxApi.handleIntent(i, handler);
            return true;
        } else {
            return false;
        }
    }


    public void onResp(BaseResp resp) {
        Log.d("XSDK", "weixin login callback resp:" + resp.errCode + ";msg:" + resp.errStr);
        // Only ERR_OK carries an auth code. ERR_USER_CANCEL maps to a cancel, and every other
        // code, including ERR_AUTH_DENIED, maps to a failure.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:// 0
                // 处理登录过程
                onVerify(((SendAuth.Resp) resp).code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:// -2
                listener.onWXLoginCanceled();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED://-4
            default:
                listener.onWXLoginFailed("weixin login failed");
                break;
        }

    }

    // 登录验证
    private void onVerify(String code) {
        // If the starting activity has been collected, verification is skipped and reported as a
        // failure.
        Activity activity = context.get();
        if (activity == null) {
            listener.onWXLoginFailed("wx verify failed. activity is null");
            return;
        }
        doVerify(code);
    }

    protected abstract void doVerify(String code);
}
