/*
 * Acts as the game's single entry point into the SDK, holding one process-wide instance that moves
 * through a state machine: uninitialized, initializing, initialized, logging in and logged in.
 * Initialization first fetches an OAID, then builds a device record and sends it through
 * DeviceApi. It then stores the returned config and, on the UI thread, prepares LoginManager and
 * either replays a login requested too early or runs the version and notice check. Login, tapLogin
 * and tryTapAutoLogin wrap the caller's listener so the shared state field follows the outcome,
 * and every logout goes through one synchronized method keyed by LoginManager's session epoch.
 * Role data, payment, floating view, user center and activity lifecycle calls are forwarded to
 * analytics, API, payment, UI and lifecycle managers.
 */
package com.game.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.DeviceApi;
import com.game.sdk.api.impl.RoleApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.activity.ActivityLifeCycleManager;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.permission.UGPermission;
import com.game.sdk.common.utils.ApkHelper;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.config.UGConfig;
import com.game.sdk.data.UDevice;
import com.game.sdk.data.UInitParams;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.UGPlugins;
import com.game.sdk.plugin.analytics.UGAnalytics;
import com.game.sdk.service.login.ILoginListener;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.notice.NoticeManager;
import com.game.sdk.service.pay.IPayListener;
import com.game.sdk.service.pay.PayManager;
import com.game.sdk.store.UserStore;
import com.game.sdk.support.oaid.IOAIDResultListener;
import com.game.sdk.support.oaid.OAIDHelper;
import com.game.sdk.ui.activities.dialog.UpdateDialog;
import com.game.sdk.ui.activities.dialog.UserCenterDrawerDialog;
import com.game.sdk.ui.utils.UserCenterHelper;
import com.game.sdk.utils.DeviceUtils;

import java.util.Locale;

/**
 * Fields below are instance state shared between the public entry points and the asynchronous
 * callbacks that update them.
 */
public class SDKManager {

    private final int PERMISSION_REQ_CODE = 20211215;

    private static SDKManager instance;

    /**
     * The states are ordered, and doInit's state >= STATE_INITIALIZING guard depends on
     * INITIALIZING, INITIALIZED, LOGIN and LOGIN_SUC all being numerically above NONE.
     */
    private final int STATE_NONE = 0;
    private final int STATE_INITIALIZING = 1;
    private final int STATE_INITIALIZED = 2;
    private final int STATE_LOGIN = 3;
    private final int STATE_LOGIN_SUC = 4;

    /**
     * Start time of the latest login attempt; a second login call made while in STATE_LOGIN within
     * 2000 ms of it is ignored.
     */
    private long lastOpTime;

    // login after init
    private boolean loginAfterInit = false;
    /**
     * Set together with loginAfterInit when login or tapLogin arrives before initialization
     * finishes; the init success runnable reads and clears both, then replays tapLogin or login
     * accordingly.
     */
    private boolean tapLoginAfterInit = false;
    /**
     * Overwritten by every login, tapLogin and tryTapAutoLogin call, so a deferred replay uses the
     * most recent activity and listener.
     */
    private ILoginListener lastLoginListener;
    private Activity currActivity;
    /**
     * Captured by doInit from the last init call and reused when login has to start initialization
     * itself; if init was never called these are null and doInit throws.
     */
    private IInitListener initListener;
    private UInitParams initParams;


    /**
     * Current STATE_ value. It is reset to STATE_NONE on init failure so the next login can
     * restart initialization, and it returns to STATE_INITIALIZED on login failure or logout.
     */
    private int state;

    /**
     * Built in doInit; updateDevice later writes the OAID into this same object before resending
     * it.
     */
    private UDevice deviceInfo;

    private ILogoutListener logoutListener;

    /**
     * Guards against a logout listener that calls logout or onLogout again on the same thread:
     * synchronized is reentrant, so the lock alone would not stop the nested call.
     */
    private boolean logoutInProgress;
    private long lastLogoutSessionEpoch;
    /**
     * Starts at -1 and is set after each completed logout; onLogout calls carrying this epoch are
     * dropped.
     */
    private long lastNotifiedLogoutEpoch = -1;

    public long getLastLogoutSessionEpoch() {
        return lastLogoutSessionEpoch;
    }

    /**
     * Creates the instance on first use without locking; later calls return the same object.
     */
    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }

        return instance;
    }

    private SDKManager() {
    }

    public void setLogoutListener(ILogoutListener listener){
        logoutListener = listener;
    }

    /**
     * Logout notice for the current session, routed without notify so it does nothing if this
     * epoch was already handled.
     */
    public void onLogout() {
        onLogout(LoginManager.getInstance().getSessionEpoch());
    }

    public void onLogout(long sessionEpoch) {
        finishLogout(false, sessionEpoch);
    }

    /**
     * Returns early when a logout is already running or the epoch is stale, e.g. a notice for
     * epoch 3 arriving after LoginManager has moved to epoch 4. An explicit logout (notify true)
     * passes the second check, while an onLogout notice is dropped if its epoch equals the one
     * recorded after the last logout.
     */
    private synchronized void finishLogout(boolean notify, long sessionEpoch) {
        LoginManager lm = LoginManager.getInstance();
        if (logoutInProgress || sessionEpoch != lm.getSessionEpoch()) {
            return;
        }
        if (!notify && sessionEpoch == lastNotifiedLogoutEpoch) {
            return;
        }

        logoutInProgress = true;
        try {
            lastLogoutSessionEpoch = sessionEpoch;
            lm.logout();
            state = STATE_INITIALIZED;
            // Read after lm.logout(), so it records whatever epoch LoginManager holds once the
            // session has ended.
            lastNotifiedLogoutEpoch = lm.getSessionEpoch();

            if (null != logoutListener) {
                logoutListener.onLogout();
            }
        } finally {
            // Cleared in finally so an exception from lm.logout() or the listener does not leave
            // every later logout ignored.
            logoutInProgress = false;
        }
    }

    /**
     * True while the update dialog is showing; login and tryTapAutoLogin fail fast until the
     * dialog's cancel callback clears it.
     */
    private boolean checkUpdating;

    public void switchAutoLogin(boolean autoLogin) {
        UserStore.getInstance().saveAutoLoginState(autoLogin);
    }

    /**
     * The OAID lookup always runs first, and doInit follows from its callback whether the lookup
     * succeeds or fails.
     */
    public void init(final Activity context, final UInitParams initParams,
                     final IInitListener listener) {
        Log.d("XSDK", "sdk init begin. begin to check permission...");

        fetchOAIDAndInit(context, initParams, listener);
    }

    private void fetchOAIDAndInit(final Activity context,
                                 final UInitParams initParams,
                                 final IInitListener listener) {
        OAIDHelper.fetchOAID(context, new IOAIDResultListener() {
            @Override
            public void onOAIDValid(String oaid) {
                doInit(context, oaid, initParams, listener);
            }

            @Override
            public void onOAIDFailed() {
                // Without an OAID, initialization still proceeds, with an empty string passed in
                // its place.
                doInit(context, "", initParams, listener);
            }
        });
    }

    private void doInit(final Activity context, String oaid,
                        final UInitParams initParams,
                        final IInitListener listener) {

        // Invalid arguments are thrown rather than reported, because a null listener could not be
        // called. This check comes before the double-init guard, so a bad call also sets state to
        // STATE_NONE.
        if (null == listener || null == initParams || TextUtils.isEmpty(initParams.getAppID()) || TextUtils.isEmpty(initParams.getAppKey())) {
            state = STATE_NONE;
            throw new RuntimeException("init params not valid.");
        }

        // prevent double init.

        if (state >= STATE_INITIALIZING) {
            Log.w("XSDK", "sdk now is initialing or already initialized. please don't repeat initialize. curr state:" + state);
            return;
        }

        // Reset for each fresh initialization, since this run reaches checkUpdate again and may
        // set it anew.
        checkUpdating = false;

        this.initParams = initParams;
        this.initListener = listener;

        // Set before any asynchronous work, so a login arriving now is deferred instead of
        // starting a second initialization.
        state = STATE_INITIALIZING;

        Log.d("XSDK", "begin to load plugins.");
        // init plugins
        try {
            // Plugin loading failures are only printed; initialization continues without them.
            UGPlugins.getInstance().initPlugins(UGApplicationWrapper.getCurrApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //report init begin
        UGAnalytics.getInstance().onInitBegin();

        // store init params
        GlobalConfig.getInstance().setInitParams(initParams);

        // init device

        try {
            // IMEI and Android ID are left empty, the OS type is fixed at 1, and the device id is
            // derived by DeviceUtils from the context and the OAID.
            deviceInfo = new UDevice();
            deviceInfo.setDeviceID(DeviceUtils.getDeviceID(context, oaid));
            deviceInfo.setDeviceType(Build.BRAND + " " + Build.MODEL);
            deviceInfo.setOsVersion(Build.VERSION.SDK_INT + "");
            deviceInfo.setScreenWidth(DeviceUtils.getScreenWidth(context) + "");
            deviceInfo.setScreenHeight(DeviceUtils.getScreenHeight(context) + "");
            deviceInfo.setLanguage(Locale.getDefault().getLanguage());
            deviceInfo.setOsType(1);
            deviceInfo.setOaid(oaid);
            deviceInfo.setImei("");
            deviceInfo.setAndroidID("");
            deviceInfo.setMac(DeviceUtils.getMacAddress(context));

            // On success the returned config is stored globally before the UI-thread work is
            // posted, so that work sees it.
            DeviceApi.init(deviceInfo, new IApiListener<UGConfig>() {
                @Override
                public void onSuccess(final UGConfig config) {

                    Log.d("XSDK", "ug sdk init success.");

                    // store config
                    GlobalConfig.getInstance().setConfig(config);

                    // report init success
                    UGAnalytics.getInstance().onInitSuc();


                    // Posted to the UI thread because it creates a WebView and may show dialogs,
                    // both of which Android requires on that thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // State becomes INITIALIZED only here, next to LoginManager.init, so a
                            // login made before is deferred and replayed below. runOnUiThread runs
                            // inline when already on the UI thread and posts otherwise.
                            state = STATE_INITIALIZED;

                            // report device info first.
                            updateDevice(context);

                            // create web view
                            UserCenterHelper.getInstance().instanceWebView(UGApplicationWrapper.getCurrApplication());

                            LoginManager.getInstance().init(context);

                            // Deferred login path: the init listener hears success first, then the
                            // saved login is replayed with currActivity, which may differ from the
                            // activity passed to init. The update check is skipped on this path.
                            if (loginAfterInit) {
                                listener.onInitSuccess();
                                loginAfterInit = false;
                                boolean tapLogin = tapLoginAfterInit;
                                tapLoginAfterInit = false;
                                if (tapLogin) {
                                    tapLogin(currActivity, lastLoginListener);
                                } else {
                                    // auto re-login.
                                    login(currActivity, lastLoginListener);
                                }
                                return;
                            }

                            // check version
                            checkUpdate(context);

                            // report init suc
                            listener.onInitSuccess();
                        }
                    });
                }

                @Override
                public void onFailed(int code, final String msg) {
                    // Reset at once on the callback's thread, before the failure is posted, so a
                    // login call made in between sees STATE_NONE and restarts initialization.
                    state = STATE_NONE;
                    Log.e("XSDK", "ug sdk init failed. code:" + code + ";msg:" + msg);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInitFailed(1, msg);
                        }
                    });
                }
            });

        } catch (Exception e) {
            // Covers exceptions thrown while building the device record or starting the request;
            // here the listener is called directly rather than through runOnUiThread.
            state = STATE_NONE;
            listener.onInitFailed(1, "sdk init failed with exception:"
                    + e.getMessage());
            e.printStackTrace();
        }


    }

    /**
     * Skipped when deviceInfo was never built or an OAID is already cached. Otherwise a fresh
     * lookup that succeeds patches deviceInfo and sends it through DeviceApi.update; the results
     * are only logged.
     */
    private void updateDevice(final Activity activity) {
        if (null == deviceInfo) {
            return;
        }

        if (!TextUtils.isEmpty(OAIDHelper.getCachedOAID())) {
            Log.d("XSDK", "oaid is already cached. device update ignored.");
            return;
        }

        try {
            OAIDHelper.fetchOAID(activity, new IOAIDResultListener() {
                @Override
                public void onOAIDValid(final String oaid) {
                    deviceInfo.setOaid(oaid);

                    // update device info
                    DeviceApi.update(deviceInfo, new IApiListener() {
                        @Override
                        public void onSuccess(Object result) {
                            Log.d("XSDK", "update device info success. oaid:" + oaid + ";device id:" +
                                    deviceInfo.getDeviceID());
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            Log.w("XSDK", "update device info failed. code:" + code + ";msg:" + msg);
                        }
                    });
                }

                @Override
                public void onOAIDFailed() {
                    Log.w("XSDK", "oaid fetch failed.");
                }
            });
        } catch (Exception e) {
            Log.e("XSDK", "updateDevice failed with exception:" + e.getMessage(), e);
            e.printStackTrace();
        }


    }

    /**
     * Runs only on the normal init path. A missing version config skips both the update dialog and
     * the notice check.
     */
    private void checkUpdate(final Activity context) {
        Log.d("XSDK", "begin to check apk version update...");

        if (null == GlobalConfig.getInstance().getVersion()) {
            Log.w("XSDK", "apk version check ignored. version is null.");
            return;
        }

        // The remote code is compared with the installed version code. Remote 12 against
        // installed 10 shows the dialog. Equal or higher goes on to the notice check.
        int remoteVersionCode = GlobalConfig.getInstance().getVersion().getVersionCode();
        int installedVersionCode = ApkHelper.getVersionCode(context, context.getPackageName());

        if (installedVersionCode < remoteVersionCode) {
            // installed version is lower, show update dialog.
            checkUpdating = true;

            // Only the cancel callback clears checkUpdating here, so login stays blocked for as
            // long as the dialog is up.
            UpdateDialog.show(context, GlobalConfig.getInstance().getVersion(), new UpdateDialog.VersionUpdateListener() {
                @Override
                public void onCanceled() {
                    checkUpdating = false;
                }
            });
        } else {
            // check current notice config
            NoticeManager.getInstance().checkAndShowNotice(context, 1, null);
        }
    }

    public void login(Activity context, ILoginListener listener) {
        login(context, listener, false);
    }

    public void tapLogin(Activity context, ILoginListener listener) {
        login(context, listener, true);
    }

    /**
     * Unlike login, this never defers: it fails at once unless the state is exactly
     * STATE_INITIALIZED, so it also fails once a user is logged in or while another login runs.
     */
    public void tryTapAutoLogin(final Activity context, final ILoginListener listener) {
        this.currActivity = context;
        this.lastLoginListener = listener;

        if (state != STATE_INITIALIZED) {
            listener.onLoginFailed(-1, "sdk is not ready for TapTap auto login");
            return;
        }

        if (checkUpdating) {
            listener.onLoginFailed(-1, "sdk is checking update");
            return;
        }

        state = STATE_LOGIN;
        lastOpTime = System.currentTimeMillis();

        ILoginListener interListener = new ILoginListener() {
            @Override
            public void onLoginSuccess(UUser user) {
                state = STATE_LOGIN_SUC;
                if (null != listener) {
                    listener.onLoginSuccess(user);
                }
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                state = STATE_INITIALIZED;
                if (null != listener) {
                    listener.onLoginFailed(errorCode, errorMsg);
                }
            }
        };

        LoginManager.getInstance().tryTapAutoLogin(context, interListener);
    }

    public void forgetTapAutoLogin() {
        LoginManager.getInstance().forgetTapAutoLogin();
    }

    /**
     * Shared login path. Example: a call at t=0 sets STATE_LOGIN; a repeat at t=1500 ms is ignored
     * with no callback, while one at t=2500 ms starts a new login. From STATE_LOGIN_SUC a new
     * login is allowed.
     */
    private void login(final Activity context, final ILoginListener listener, final boolean isTapLogin) {

        currActivity = context;
        lastLoginListener = listener;


        // Before any successful init, login starts initialization itself with the stored params
        // and the cached OAID, then returns; the login result arrives through the deferred replay.
        if (state == STATE_NONE) {
            loginAfterInit = true;
            tapLoginAfterInit = isTapLogin;
            // auto do init with the last init params.
            Log.w("XSDK", "sdk now is not initialized. sdk will auto call login after " +
                    "initialized.");

            doInit(currActivity, OAIDHelper.getCachedOAID(), initParams, initListener);
            return;
        } else if (state == STATE_INITIALIZING) {
            loginAfterInit = true;
            tapLoginAfterInit = isTapLogin;
            Log.w("XSDK", "sdk now is initializing. sdk will auto call login after initializing.");
            return;
        } else if (state == STATE_LOGIN && System.currentTimeMillis() - lastOpTime < 2000) {
            Log.w("XSDK", "sdk now is login, please don't login repeat. just ignore.");
            return;
        }

        if (state == STATE_NONE) {
            Log.e("XSDK", "sdk now is not inited.");

            listener.onLoginFailed(-1, "sdk is not initialized");
            return;
        }

        if (checkUpdating) {
            Log.e("XSDK", "sdk now is checking update. please retry later");

            listener.onLoginFailed(-1, "sdk is checking update. please retry " +
                    "later");
            return;
        }

        state = STATE_LOGIN;
        lastOpTime = System.currentTimeMillis();

        Log.d("XSDK", "xsdk login begin...");

        // Wraps the caller's listener so state tracks the outcome: success moves to
        // STATE_LOGIN_SUC, and failure goes back to STATE_INITIALIZED, which lets login run again.
        ILoginListener interListener = new ILoginListener() {
            @Override
            public void onLoginSuccess(UUser user) {
                state = STATE_LOGIN_SUC;
                if (null != listener) {
                    listener.onLoginSuccess(user);
                }
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                state = STATE_INITIALIZED;
                if (null != listener) {
                    listener.onLoginFailed(errorCode, errorMsg);
                }
            }
        };

        if (isTapLogin) {
            LoginManager.getInstance().tapLogin(context, interListener);
        } else {
            LoginManager.getInstance().login(context, interListener);
        }
    }

    /**
     * Explicit logout; passing notify true lets it run even if onLogout already handled this
     * epoch.
     */
    public void logout(Activity context) {
        finishLogout(true, LoginManager.getInstance().getSessionEpoch());

    }

    /**
     * Analytics reporting runs first and does not depend on login. Types 1, 2 and 3 map to
     * create-role, enter-game and level-up, and any other type reports nothing.
     */
    public void submitGameData(final Activity context, final URoleData roleData) {

        try {
            // getType() is compared to null below, so it returns an object; a null type throws on
            // unboxing here, is caught and logged, and is then rejected by the validation check.
            int type = roleData.getType();
            switch (type) {
                case 1:
                    UGAnalytics.getInstance().onCreateRole(roleData);
                    break;
                case 2:
                    UGAnalytics.getInstance().onEnterGame(roleData);
                    break;
                case 3:
                    UGAnalytics.getInstance().onLevelup(roleData);
                    break;
            }
        } catch (Exception e) {
            Log.e("XSDK", "submitGameData failed with exception. msg:" + e.getMessage());
            e.printStackTrace();
        }


        try {
            // The upload requires a logged-in user, a positive type and non-empty server and role
            // ids; a failure at any step is only logged and never reported to the caller.
            if (!LoginManager.getInstance().isLogin()) {
                Log.e("XSDK", "submitGameData failed. curr no login.");
                return;
            }

            if (null == roleData.getType() || roleData.getType() <= 0 ||
                    TextUtils.isEmpty(roleData.getServerID()) ||
                    TextUtils.isEmpty(roleData.getRoleID())) {
                Log.e("XSDK", "submitGameData failed. invalid params.");
                return;
            }

            RoleApi.upload(roleData, LoginManager.getInstance().getCurrLoginUser().getUid(),
                    DeviceUtils.getDeviceID(context), new IApiListener() {
                        @Override
                        public void onSuccess(Object result) {
                            Log.d("XSDK", "submitGameData success");
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            Log.e("XSDK", "submitGameData failed. msg:" + msg);
                        }
                    });
        } catch (Exception e) {
            Log.e("XSDK", "submitGameData failed with exception. msg:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Without a login, the order is dropped after showing a tip looked up by resource name, and
     * payListener is not called.
     */
    public void pay(final Activity context, final UOrder order, IPayListener payListener) {
        if (!LoginManager.getInstance().isLogin()) {
            ResourceUtils.showTip(context, "R.string.ug_login_invalid");
            return;
        }

        PayManager.getInstance().pay(context, order, payListener);
    }

    /**
     * Only tears down LoginManager; the lifecycle managers are not notified here.
     */
    public void exit(Activity context) {
        LoginManager.getInstance().onDestroy();
    }

    public void showFloatView(Activity context) {
        LoginManager.getInstance().showFloatingView(context);
    }

    public void hideFloatView(Activity context) {
        LoginManager.getInstance().hideFloatingView();
    }

    /**
     * A new drawer dialog is built on every call, and its close listener only logs.
     */
    public void showUserCenter(Activity context) {
        UserCenterDrawerDialog dialog = new UserCenterDrawerDialog(context);
        dialog.setClosedListener(new UserCenterDrawerDialog.IUserCenterClosedListener() {
            @Override
            public void onClosed() {
                Log.d("XSDK", "user center view closed....");
            }
        });

        dialog.show();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                 Intent data) {
        ActivityLifeCycleManager.getInstance().onActivityResult(activity, requestCode, resultCode,
                data);
    }

    public void onCreate(Activity context) {
        ActivityLifeCycleManager.getInstance().onCreate(context);
    }

    /**
     * Start, stop, resume and pause go to LoginManager first and then to ActivityLifeCycleManager;
     * the other lifecycle hooks reach only ActivityLifeCycleManager.
     */
    public void onStart(Activity context) {
        LoginManager.getInstance().onStart(context);
        ActivityLifeCycleManager.getInstance().onStart(context);
    }

    public void onStop(Activity context) {
        LoginManager.getInstance().onStop(context);
        ActivityLifeCycleManager.getInstance().onStop(context);
    }

    public void onResume(Activity context) {
        Log.d("XSDK", "onResume in SDKManager");
        LoginManager.getInstance().onResume(context);
        ActivityLifeCycleManager.getInstance().onResume(context);
    }

    public void onPause(Activity context) {
        Log.d("XSDK", "onPause in SDKManager");
        LoginManager.getInstance().onPause(context);
        ActivityLifeCycleManager.getInstance().onPause(context);
    }

    public void onNewIntent(Activity context, Intent intent) {
        ActivityLifeCycleManager.getInstance().onNewIntent(context, intent);
    }

    public void onDestroy(Activity context) {
        ActivityLifeCycleManager.getInstance().onDestroy(context);
    }

    public void onRestart(Activity context) {
        ActivityLifeCycleManager.getInstance().onRestart(context);
    }

    public void onBackPressed(Activity context) {
        ActivityLifeCycleManager.getInstance().onBackPressed(context);
    }

    public void onConfigurationChanged(Activity context, Configuration newConfig) {
        ActivityLifeCycleManager.getInstance().onConfigurationChanged(context, newConfig);
    }

    public void attachBaseContext(Activity context, Context base) {
        ActivityLifeCycleManager.getInstance().attachBaseContext(context, base);
    }

    /**
     * Permission results reach UGPermission before ActivityLifeCycleManager.
     */
    public void onRequestPermissionResult(Activity context, int requestCode, String[] permissions,
                                          int[] grantResults) {
        UGPermission.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        ActivityLifeCycleManager.getInstance().onRequestPermissionResult(context, requestCode,
                permissions, grantResults);
    }
}
