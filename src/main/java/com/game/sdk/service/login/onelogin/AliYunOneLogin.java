/*
 * Runs a phone-number one-tap login and hands the outcome to an IOneLoginListener. initSDK builds
 * the token callback, gets the PhoneNumberAuthHelper, sets the key and UI config, and pre-warms
 * the auth page. startLogin reuses that callback and config, which only initSDK creates, to show
 * the page and request a token. A token goes to handleOneLogin, which exchanges it through
 * UserApi.oneLogin and reports on the main thread. A token failure goes to gotoOtherLogin. The
 * singleton's listener, helper, activity reference and environment flag are shared by all these
 * paths.
 */
package com.game.sdk.service.login.onelogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.onelogin.config.BaseUIConfig;
import com.game.sdk.utils.DeviceUtils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.lang.ref.WeakReference;

public class AliYunOneLogin {

    /**
     * Created on the first getInstance call and then reused, so every caller shares one listener,
     * helper and flag.
     */
    private static AliYunOneLogin instance;

    private IOneLoginListener listener;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;
    private BaseUIConfig mUIConfig;
    /**
     * Starts true. onTokenFailed sets it false for any code except 700001, and nothing here sets
     * it back, so one such failure keeps it false for the life of the singleton.
     */
    private boolean currEnvAvailable = true;

    /**
     * Held weakly so the activity can still be collected; handleOneLogin falls back to the
     * application context once it is cleared.
     */
    protected WeakReference<Activity> context;

    public static AliYunOneLogin getInstance() {
        if (instance == null) {
            instance = new AliYunOneLogin();
        }
        return instance;
    }


    /**
     * A second call replaces the listener and the activity reference, so results from an earlier
     * login go to the newest listener.
     */
    public void initSDK(final Activity activity, String key, IOneLoginListener listener) {
        this.listener = listener;
        this.context = new WeakReference<>(activity);

        // Built before PhoneNumberAuthHelper.getInstance because it is passed in there, and
        // startLogin passes the same object again.
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String result) {
                try {
                    TokenRet ret = TokenRet.fromJson(result);
                    // This code is only logged; no login or page action follows from it.
                    if ("600001".equals(ret.getCode())) {
                        Log.d("XSDK", "one login. start auth page success.");
                    }
                    // Only this code reaches handleOneLogin; the page is closed right after the
                    // token is handed off, without waiting for the server reply.
                    if ("600000".equals(ret.getCode())) {
                        Log.d("XSDK", "one login. get token success.");
                        handleOneLogin(ret.getToken());
                        // 退出页面方法， 请在合适的地方调用
                        mPhoneNumberAuthHelper.quitLoginPage();
                        // 为了之后页面调用不影响
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                } catch (Exception e) {
                    // A parse error or exception is logged and swallowed, so the IOneLoginListener
                    // gets no callback in that case.
                    Log.e(e);
                }
            }

            @Override
            public void onTokenFailed(String result) {
                Log.e("XSDK", "one login. get token failed:" + result);
                TokenRet ret = TokenRet.fromJson(result);
                String code = ret.getCode();
                // 700001 is the code DefaultDialogConfig logs for the switch-login tap; it leaves
                // the flag true, but both branches still end in gotoOtherLogin.
                if (!code.equals("700001")) {
                    // 如果不是点击其它登录失败，代表当前环境不可用
                    currEnvAvailable = false;
                }
                gotoOtherLogin();
            }
        };
        // 实例化一键登录  phoneNumberAuthHelper
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity, mTokenResultListener);

        // 设置当前 sdk 的日志状态
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(Log.logEnable());
        mPhoneNumberAuthHelper.setAuthSDKInfo(key);
        mUIConfig = BaseUIConfig.init(activity, GlobalConfig.getInstance().isOrientationLandscape(), mPhoneNumberAuthHelper);

        // Results here are only logged, so a failed pre-warm does not stop a later startLogin.
        mPhoneNumberAuthHelper.accelerateLoginPage(3000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                Log.d("XSDK", "accelerateLoginPage success. " + vendor);
            }

            @Override
            public void onTokenFailed(String vendor, String ret) {
                Log.d("XSDK", "accelerateLoginPage failed. " + vendor);
            }
        });
    }


    /**
     * Returns early when GlobalConfig turns one-login off, leaving the listener uncalled.
     */
    public void startLogin(Activity activity) {
        if (!GlobalConfig.getInstance().isOneLoginOpen()) {
            Log.w("XSDK", "one login is closed. just ignored");
            return;
        }
        this.context = new WeakReference<>(activity);
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity.getApplicationContext(), mTokenResultListener);
        mPhoneNumberAuthHelper.checkEnvAvailable(2);

        // Null when initSDK never ran, and then no page config is applied.
        if (mUIConfig != null) {
            mUIConfig.configAuthPage();
        }
        // After this call, back taps on the page come to the click listener as 700010 or 700011,
        // which DefaultDialogConfig only logs.
        mPhoneNumberAuthHelper.userControlAuthPageCancel();
        // 设置是否使用sdk提供的夜间白天模式
        mPhoneNumberAuthHelper.setAuthPageUseDayLight(false);
        mPhoneNumberAuthHelper.closeAuthPageReturnBack(true);
        mPhoneNumberAuthHelper.keepAllPageHideNavigationBar();
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
        // The outcome arrives in mTokenResultListener as onTokenSuccess or onTokenFailed.
        mPhoneNumberAuthHelper.getLoginToken(activity, 5000);
    }


    /**
     * Both server outcomes are posted to the main looper, so the listener runs on the main thread
     * either way.
     */
    private void handleOneLogin(String token) {
        Context ctx = context.get();
        String deviceID = DeviceUtils.getDeviceID(ctx == null ? UGApplicationWrapper.getCurrApplication() : ctx);
        UserApi.oneLogin(token, deviceID, new IApiListener<UUser>() {
            @Override
            public void onSuccess(final UUser data) {
                //切换主线程
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener field is read when the runnable runs, not when it is
                        // posted, so a listener set by a later initSDK gets this result.
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                //切换主线程
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // The server's numeric code is dropped; only the message reaches the
                            // listener.
                            listener.onFailed(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Every failure reaches the listener as an empty message, so callers check isCurrEnvAvailable
     * to tell a switch-login tap from an unusable environment.
     */
    private void gotoOtherLogin() {
        mPhoneNumberAuthHelper.hideLoginLoading();
        if (listener != null) {
            listener.onFailed("");
        }
        // 退出页面
        mPhoneNumberAuthHelper.quitLoginPage();
        // 将一键登录页面回调置为null
        mPhoneNumberAuthHelper.setAuthListener(null);
    }

    public boolean isCurrEnvAvailable() {
        return currEnvAvailable;
    }
}
