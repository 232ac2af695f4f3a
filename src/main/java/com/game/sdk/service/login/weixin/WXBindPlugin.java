/*
 * Binds a WeChat account to an existing user id. bind records the uid and marks the shared
 * operation type as bind before starting the WeChat auth flow from WXLoginBase. When the auth code
 * comes back, doVerify sends the code and uid to the server and reports the result to the listener
 * on the main thread.
 */
package com.game.sdk.service.login.weixin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.data.UUser;

public class WXBindPlugin extends WXLoginBase {

    private static WXBindPlugin instance = null;
    private String uid;

    public static WXBindPlugin getInstance() {
        if (instance == null) {
            instance = new WXBindPlugin();
        }
        return instance;
    }

    /**
     * 绑定微信账号
     */
    public void bind(Activity activity, String uid, IWXLoginListener listener) {
        this.uid = uid;
        setOpType(OP_TYPE_BIND);
        super.doLogin(activity, listener);
    }

    @Override
    protected void doVerify(String code) {
        // The listener used here is the one stored by the most recent doLogin call on this
        // singleton.
        UserApi.wxBind(code, uid, new IApiListener<UUser>() {
            @Override
            public void onSuccess(final UUser data) {
                // The API callback may arrive off the main thread, so the result is posted to the
                // main looper before the listener is called.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWXLoginSuccess(data);
                    }
                });
            }
            @Override
            public void onFailed(int code, final String msg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWXLoginFailed(msg);
                    }
                });
            }
        });
    }
}
