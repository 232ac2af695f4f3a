/*
 * Signs a user in with QQ. The inherited flow authorizes, then doVerify sends the device id,
 * access token and openid to the server. It relays the resulting user or error message on the main
 * thread. It registers no activity listener, so QQ auth results reach authListener only if a
 * caller passes them to onActivityResult.
 */
package com.game.sdk.service.login.qq;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.data.UUser;
import com.game.sdk.utils.DeviceUtils;

public class QQLoginPlugin extends QQLoginBase {

    private static QQLoginPlugin instance;

    public static QQLoginPlugin getInstance() {
        if (instance == null) {
            instance = new QQLoginPlugin();
        }
        return instance;
    }

    /**
     * Empty because login here sets up nothing that needs releasing.
     */
    @Override
    protected void onFinished() {
        //do nothing
    }

    /**
     * Only delegates; the override adds no behaviour.
     */
    @Override
    public void login(Activity activity, IQQLoginListener listener) {
        super.login(activity, listener);
    }

    @Override
    protected void doVerify(String accessToken, String openId) {
        final IQQLoginListener requestListener = listener;
        // The device id is read through the weak activity reference; both reply callbacks post to
        // the main looper before touching the listener.
        UserApi.qqLogin(DeviceUtils.getDeviceID(context.get()), accessToken, openId,
                new IApiListener<UUser>() {
                    @Override
                    public void onSuccess(final UUser data) {
                        // The listener of the login that asked is kept, so a newer login's
                        // listener does not receive this result.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                if (requestListener != null) {
                                    requestListener.onQQLoginSuccess(data);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, final String msg) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                if (requestListener != null) {
                                    requestListener.onQQLoginFailed(msg);
                                }
                            }
                        });
                    }
                });

    }
}
