/*
 * Logs a user in with WeChat. login marks the shared op type as login and starts the auth flow
 * from WXLoginBase. doVerify exchanges the returned auth code, together with the device id, for a
 * user through the server, and delivers the result to the listener on the main thread.
 */
package com.game.sdk.service.login.weixin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.data.UUser;
import com.game.sdk.utils.DeviceUtils;

/**
 * 微信登录
 */
public class WXLoginPlugin extends WXLoginBase {

    private static WXLoginPlugin instance = null;

    public static WXLoginPlugin getInstance() {
        if (instance == null) {
            instance = new WXLoginPlugin();
        }
        return instance;
    }

    /**
     * 微信登录
     */
    public void login(Activity activity, IWXLoginListener listener) {
        // Setting the op type here makes WXEntryActivity route the reply to this plugin, even if a
        // bind ran earlier.
        setOpType(OP_TYPE_LOGIN);
        super.doLogin(activity, listener);
    }

    @Override
    protected void doVerify(String code) {
        // The device id is read from the activity kept by doLogin. onVerify has already checked
        // that this activity is still alive.
        UserApi.wxLogin(DeviceUtils.getDeviceID(context.get()), code, new IApiListener<UUser>() {
            @Override
            public void onSuccess(final UUser data) {
                // Posting to the main looper keeps listener calls on the UI thread regardless of
                // which thread runs the API callback.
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
