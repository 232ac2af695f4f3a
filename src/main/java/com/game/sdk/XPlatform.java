/*
 * Public entry point of the SDK: one shared instance records the startup settings and forwards the
 * login, payment, UI and lifecycle calls unchanged to SDKManager. Both init methods first pass the
 * app ID, app key, orientation and server URL to an SdkInitializationConfigGuard under the
 * instance lock. Only after that do they start SDKManager, outside the lock. The custom server URL
 * is the only state held here, and ApiRequest reads it through getCustomServerUrl to decide where
 * requests go. For a URL set through setCustomServerUrl to reach the guard during init, it has to
 * be set before init is called.
 */
package com.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.game.sdk.config.SdkInitializationConfigGuard;
import com.game.sdk.data.UInitParams;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.URoleData;
import com.game.sdk.service.IInitListener;
import com.game.sdk.service.ILogoutListener;
import com.game.sdk.service.SDKManager;
import com.game.sdk.service.login.ILoginListener;
import com.game.sdk.service.pay.IPayListener;

public class XPlatform {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static XPlatform instance;
    /**
     * Receives the startup values in init or initWithConfig, and checks each URL later passed to
     * setCustomServerUrl.
     */
    private final SdkInitializationConfigGuard initializationConfig = new SdkInitializationConfigGuard();
    /**
     * Null until initWithConfig or setCustomServerUrl stores a value; every read and write of it
     * here happens while this instance's lock is held.
     */
    private String customServerUrl;

    /**
     * 获取单实例
     */
    public static synchronized XPlatform getInstance() {
        // The static method lock makes the null check and the creation one step, so concurrent
        // first calls still end up sharing one instance.
        if (instance == null) {
            instance = new XPlatform();
        }
        return instance;
    }

    public void init(Activity activity, UInitParams params, IInitListener listener) {
        // Reads customServerUrl under the same lock setCustomServerUrl holds, so the guard gets
        // whichever URL was last set, or null if none was.
        synchronized (this) {
            initializationConfig.freeze(params.getAppID(), params.getAppKey(),
                    params.getOrientation(), customServerUrl);
        }
        // Runs outside the lock, so SDKManager's startup and any listener it calls back do not run
        // while this instance is locked.
        SDKManager.getInstance().init(activity, params, listener);
    }

    /**
     * 初始化SDK，支持设置自定义服务器地址
     * @param params 初始化参数
     * @param customServerUrl 自定义服务器地址
     * @param listener 初始化回调
     */
    public void initWithConfig(Activity activity, UInitParams params, String customServerUrl, IInitListener listener) {
        synchronized (this) {
            // If validation throws, nothing below runs: the guard is not given the values and the
            // stored URL keeps its old value.
            SdkInitializationConfigGuard.validateServerUrl(customServerUrl);
            initializationConfig.freeze(params.getAppID(), params.getAppKey(),
                    params.getOrientation(), customServerUrl);
            // Written only after freeze returns normally; if freeze throws, the previous URL stays
            // in place.
            this.customServerUrl = customServerUrl;
        }
        SDKManager.getInstance().init(activity, params, listener);
    }

    public void setLogoutListener(ILogoutListener listener) {
        SDKManager.getInstance().setLogoutListener(listener);
    }

    public void login(Activity activity, ILoginListener loginListener) {
        SDKManager.getInstance().login(activity, loginListener);
    }

    /**
     * 调起 TapTap 登录
     */
    public void tapLogin(Activity activity, ILoginListener loginListener) {
        SDKManager.getInstance().tapLogin(activity, loginListener);
    }

    public void tryTapAutoLogin(Activity activity, ILoginListener loginListener) {
        SDKManager.getInstance().tryTapAutoLogin(activity, loginListener);
    }

    public void forgetTapAutoLogin() {
        SDKManager.getInstance().forgetTapAutoLogin();
    }

    public void logout(Activity activity) {
        SDKManager.getInstance().logout(activity);
    }

    public void pay(Activity activity, UOrder order, IPayListener payListener) {
        SDKManager.getInstance().pay(activity, order, payListener);
    }

    public void submit(Activity activity, URoleData roleData) {
        SDKManager.getInstance().submitGameData(activity, roleData);
    }

    public void exit(Activity activity) {
        SDKManager.getInstance().exit(activity);
    }

    public void showFloatView(Activity activity) {
        SDKManager.getInstance().showFloatView(activity);
    }

    public void hideFloatView(Activity activity) {
        SDKManager.getInstance().hideFloatView(activity);
    }

    public void showUserCenter(Activity activity) {
        SDKManager.getInstance().showUserCenter(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SDKManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * The lifecycle methods from here down keep no state and pass the host Activity's callback
     * straight to SDKManager, so the host has to call each one from its matching Activity method
     * for SDKManager to see that event.
     */
    public void onCreate(Activity activity) {
        SDKManager.getInstance().onCreate(activity);
    }

    public void onStart(Activity activity) {
        SDKManager.getInstance().onStart(activity);
    }

    public void onPause(Activity activity) {
        SDKManager.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        SDKManager.getInstance().onResume(activity);
    }

    public void onNewIntent(Activity activity, Intent newIntent) {
        SDKManager.getInstance().onNewIntent(activity, newIntent);
    }

    public void onStop(Activity activity) {
        SDKManager.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        SDKManager.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        SDKManager.getInstance().onRestart(activity);
    }

    public void onBackPressed(Activity activity) {
        SDKManager.getInstance().onBackPressed(activity);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        SDKManager.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public void attachBaseContext(Activity activity, Context base) {
        SDKManager.getInstance().attachBaseContext(activity, base);
    }

    public void onRequestPermissionResult(Activity activity, int requestCode,
                                          String[] permissions, int[] grantResults) {
        SDKManager.getInstance().onRequestPermissionResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 获取自定义服务器地址
     * @return 自定义服务器地址，如果未设置则返回 null
     */
    public synchronized String getCustomServerUrl() {
        // Null when no URL has been stored; ApiRequest.getBaseUrl treats null and an empty string
        // alike and falls back to the local config value.
        return customServerUrl;
    }

    /**
     * 设置自定义服务器地址
     * @param serverUrl 服务器地址
     */
    public synchronized void setCustomServerUrl(String serverUrl) {
        // Runs before the assignment, so if the guard throws, the stored URL is left unchanged.
        initializationConfig.checkServerOverride(serverUrl);
        this.customServerUrl = serverUrl;
    }

}
