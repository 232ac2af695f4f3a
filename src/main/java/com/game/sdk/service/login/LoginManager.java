/*
 * Runs the SDK's login flows and holds the one session they produce. Each flow either opens a UI
 * (auto-login dialog, login page, one-login, phone bind) or sets the user through
 * setCurrLoginUser, may pass an ID-card page, and calls onLoginSuccess or onLoginFailed. Those two
 * report to the listener stored by the latest entry call. The logining flag makes normalLogin,
 * tapLogin and tryTapAutoLogin refuse overlapping requests until a result or logout clears it.
 * sessionEpoch moves with each new user and each logout, and asynchronous callbacks drop their
 * result when the epoch they captured is stale. A passed age check then marks the session logged
 * in, shows the floating view and starts OnlineManager's online timing.
 */
package com.game.sdk.service.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.analytics.UGAnalytics;
import com.game.sdk.service.idcard.AgeLimitManager;
import com.game.sdk.service.idcard.IDCardManager;
import com.game.sdk.service.idcard.IIDCardListener;
import com.game.sdk.service.login.onelogin.AliYunOneLogin;
import com.game.sdk.service.login.onelogin.IOneLoginListener;
import com.game.sdk.service.login.qq.QQLoginPlugin;
import com.game.sdk.service.login.taptap.ITapLoginListener;
import com.game.sdk.service.login.taptap.TapBindPlugin;
import com.game.sdk.service.login.taptap.TapLoginPlugin;
import com.game.sdk.service.notice.NoticeManager;
import com.game.sdk.store.AccountStore;
import com.game.sdk.store.UserStore;
import com.game.sdk.support.floatingview2.FloatWindowService;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.dialog.AutoLoginDialog;
import com.game.sdk.ui.activities.dialog.UserCenterDrawerDialog;
import com.game.sdk.utils.DeviceUtils;

public class LoginManager {
    /**
     * Activity used for dialogs, intents and UI-thread posts. Each entry call (init, login,
     * tapLogin, tryTapAutoLogin) replaces it.
     */
    private Activity context;
    private static LoginManager instance;
    private ILoginListener loginListener;
    /**
     * In-memory gate for the auto-login dialog in normalLogin. Logout clears it and doEnterGame
     * sets it again, so after a logout the next normal login goes to one-login or the login page
     * even when a stored account has a token.
     */
    private boolean autoLogin = true;
    /**
     * Set only by doEnterGame after the age check passes, and cleared by logout. isLogin needs it
     * together with a current user.
     */
    private boolean loginSuc;
    /**
     * Session counter that setCurrLoginUser and logout increment. Callbacks capture it at request
     * time and drop their result when it differs: a TapTap answer captured at 4 that arrives after
     * logout moved it to 5 is ignored.
     */
    private volatile long sessionEpoch;

    public long getSessionEpoch() {
        return sessionEpoch;
    }
    private UserCenterDrawerDialog userCenterDrawerDialog;

    /**
     * True from the start of normalLogin, tapLogin or tryTapAutoLogin until onLoginSuccess,
     * onLoginFailed or logout resets it. While it is true, those entry points refuse a new login.
     */
    private volatile boolean logining = false;
    /**
     * User of the current or pending session. setCurrLoginUser sets it and logout clears it.
     */
    private UUser currLoginUser;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }

        return instance;
    }

    /**
     * Throws a RuntimeException rather than return an unusable Activity: one that is null before
     * any entry call stored it, or one that is already destroyed.
     */
    public Activity getContext() {
        if (context == null) {
            throw new RuntimeException("curr login context is null");
        }

        if (context.isDestroyed()) {
            throw new RuntimeException("curr login context is destroyed");
        }

        return context;
    }

    private LoginManager() {
    }

    /**
     * Stores the Activity and, only when one-login is enabled in config, initialises that SDK with
     * a listener that completes the login. On success it runs the same ID-card-then-success
     * sequence as silent login, using loginType 2 when the ID check is cancelled. On failure it
     * shows the message, if there is one, and opens the login page with showQuickLogin false.
     */
    public void init(final Activity context) {
        this.context = context;

        // only init when one login is open
        if (GlobalConfig.getInstance().isOneLoginOpen()) {
            String oneLoginSecret = GlobalConfig.getInstance().getOneLoginSecret();
            AliYunOneLogin.getInstance().initSDK(context, oneLoginSecret, new IOneLoginListener() {
                @Override
                public void onSuccess(UUser user) {
                    // Bumps the epoch and stores the account before any ID-card step, so the
                    // real-name check below reads the new user.
                    setCurrLoginUser(user);

                    if (GlobalConfig.getInstance().isShowIDCardAfterLogin() &&
                            currLoginUser.isNeedRealName()) {
                        // 打开实名认证页面
                        IDCardManager.getInstance().startIDCardActivity(context, new IIDCardListener() {
                            @Override
                            public void onIDCardVerifySuccess(UUser user) {
                                onLoginSuccess();
                            }

                            @Override
                            public void onIDCardVerifyCanceled(UUser user) {
                                // Code -1 reaches the game as failure code 1 through the mapping
                                // in onLoginFailed.
                                onLoginFailed(2, -1, "idCard verify canceled");
                            }
                        });
                    } else {
                        // 直接进入游戏
                        onLoginSuccess();
                    }
                }

                @Override
                public void onFailed(String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ResourceUtils.showTipStr(LoginManager.this.context, msg);
                    }
                    // 直接进入登录页面
                    startLoginActivity(false);
                }
            });
        }
    }

    /**
     * With silent login enabled in config, the server is asked to log in by this device's ID, and
     * both answers are posted to the UI thread before any UI work. Otherwise control goes to
     * normalLogin.
     */
    public void login(final Activity context, final ILoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;

        // Login start is reported to analytics before the mode is chosen, so both silent and
        // normal logins count as begun.
        UGAnalytics.getInstance().onLoginBegin();

        if (GlobalConfig.getInstance().isSilentLogin()) {
            UserApi.silentLogin(DeviceUtils.getDeviceID(context), new IApiListener<UUser>() {
                @Override
                public void onSuccess(UUser user) {
                    // Set on the callback thread before the UI post, so currLoginUser is already
                    // the new user when the runnable checks isNeedRealName.
                    setCurrLoginUser(user);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (GlobalConfig.getInstance().isShowIDCardAfterLogin() &&
                                    currLoginUser.isNeedRealName()) {
                                // 打开实名认证页面
                                IDCardManager.getInstance().startIDCardActivity(context, new IIDCardListener() {
                                    @Override
                                    public void onIDCardVerifySuccess(UUser user) {
                                        onLoginSuccess();
                                    }

                                    @Override
                                    public void onIDCardVerifyCanceled(UUser user) {
                                        onLoginFailed(3, -1, "idCard verify canceled");
                                    }
                                });
                            } else {
                                // 直接进入游戏
                                onLoginSuccess();
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // loginType 3 only labels the log line. The server code is passed on
                            // for the game-code mapping.
                            onLoginFailed(3, code, msg);
                        }
                    });
                }
            });
        } else {
            normalLogin();
        }
    }

    /**
     * Fails at once when TapTap login is disabled in config. A second call while a login is
     * pending is logged and ignored, with no callback; the pending login keeps its listener.
     */
    public synchronized void tapLogin(final Activity context, final ILoginListener loginListener) {
        if (logining) {
            Log.w("XSDK", "sdk now is logining... just ignored");
            return;
        }
        this.context = context;
        this.loginListener = loginListener;

        UGAnalytics.getInstance().onLoginBegin();

        // The config check comes after the listener is stored and the analytics start is reported,
        // so a disabled TapTap login still reports its failure to this caller.
        if (!GlobalConfig.getInstance().isTapLoginOpen()) {
            onLoginFailed(6, -1, "TapTap login is disabled in U8SDK configuration");
            return;
        }

        // The guard is raised only once the request really starts. The epoch captured next lets
        // the callbacks recognise a logout or a newer user set while TapTap was open.
        logining = true;
        final long requestEpoch = this.sessionEpoch;

        TapLoginPlugin.getInstance().login(context, new ITapLoginListener() {
            @Override
            public void onTapLoginSuccess(final UUser user) {
                // Plugin answers are posted to the UI thread, so the epoch check and
                // completeTapLogin run there.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestEpoch != LoginManager.this.sessionEpoch) {
                            return;
                        }
                        completeTapLogin(user);
                    }
                });
            }

            @Override
            public void onTapLoginFailed(final String msg) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestEpoch != LoginManager.this.sessionEpoch) {
                            return;
                        }
                        onLoginFailed(6, -1, msg);
                    }
                });
            }

            @Override
            public void onTapLoginCanceled() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestEpoch != LoginManager.this.sessionEpoch) {
                            return;
                        }
                        // A cancel uses code 1, which onLoginFailed maps to failure code 2 for the
                        // game. Plain failures use -1 and become 1.
                        onLoginFailed(6, 1, "TapTap login canceled");
                    }
                });
            }
        });
    }

    /**
     * Reuses the last stored account only if auto login is on, the account is TapTap (type 6), and
     * both uid and token are non-empty; otherwise it fails with code 1. Unlike tapLogin, a pending
     * login is reported as a failure to this caller alone instead of being ignored; the pending
     * login keeps its guard and its listener.
     */
    public synchronized void tryTapAutoLogin(final Activity context, final ILoginListener loginListener) {
        if (logining) {
            Log.e("XSDK", "sdk login failed. login type:6;error msg:SDK is already processing another login request");
            loginListener.onLoginFailed(1, "SDK is already processing another login request");
            return;
        }
        this.context = context;
        this.loginListener = loginListener;

        // The stored account supplies the login type, uid and token for the server's auto-login
        // call.
        AccountStore.UserAccountItem lastAccount = AccountStore.getInstance().getLastAccount();
        if (!UserStore.getInstance().getAutoLoginState() ||
                lastAccount == null ||
                lastAccount.getLoginType() != 6 ||
                TextUtils.isEmpty(lastAccount.getUid()) ||
                TextUtils.isEmpty(lastAccount.getToken())) {
            // onLoginFailed runs with the listener just stored, so this caller gets failure code 2
            // (code 1 mapped). The guard was never raised on this path.
            onLoginFailed(6, 1, "TapTap auto login account is unavailable");
            return;
        }

        // The guard and the epoch are taken only after the stored account passed every check. The
        // analytics start is reported here, unlike tapLogin, which reports it before its config
        // check.
        logining = true;
        final long requestEpoch = this.sessionEpoch;
        UGAnalytics.getInstance().onLoginBegin();

        // Server auto login reuses the stored TapTap uid and token with this device's ID. Its
        // answers pass through the same epoch check and completeTapLogin as an interactive TapTap
        // login.
        UserApi.autoLogin(
                lastAccount.getLoginType(),
                lastAccount.getUid(),
                lastAccount.getToken(),
                DeviceUtils.getDeviceID(context),
                new IApiListener<UUser>() {
                    @Override
                    public void onSuccess(final UUser user) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (requestEpoch != LoginManager.this.sessionEpoch) {
                                    return;
                                }
                                completeTapLogin(user);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (requestEpoch != LoginManager.this.sessionEpoch) {
                                    return;
                                }
                                onLoginFailed(6, code, msg);
                            }
                        });
                    }
                });
    }

    /**
     * Removes stored accounts of login type 6, the type tryTapAutoLogin requires of the last
     * account.
     */
    public synchronized void forgetTapAutoLogin() {
        AccountStore.getInstance().removeAccountsByLoginType(6);
    }

    /**
     * Common ending of both TapTap entry points, run on the UI thread after the epoch check. A
     * null user fails with code -1, which the game sees as 1. Otherwise it sets the user, turns
     * the stored auto-login state on, and then either opens the phone-bind page or goes on to the
     * ID-card step.
     */
    private void completeTapLogin(UUser user) {
        if (user == null) {
            onLoginFailed(6, -1, "TapTap login returned an empty user");
            return;
        }

        setCurrLoginUser(user);
        // Stored as on, so a later tryTapAutoLogin passes its auto-login-state check.
        UserStore.getInstance().saveAutoLoginState(true);
        // When binding is required, the bind page is started and this method returns without
        // reporting success or failure, so logining stays set.
        if (GlobalConfig.getInstance().isBindOpen() && user.isNeedBind()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra(LoginActivity.EXTRA_DIRECT_PHONE_BIND, true);
            context.startActivity(intent);
            return;
        }

        continueAfterTapAccountReady();
    }

    /**
     * Same ID-card gate as the other flows, but a cancelled verification uses code 1 and so
     * reaches the game as failure code 2.
     */
    private void continueAfterTapAccountReady() {
        if (GlobalConfig.getInstance().isShowIDCardAfterLogin() &&
                currLoginUser.isNeedRealName()) {
            IDCardManager.getInstance().startIDCardActivity(context, new IIDCardListener() {
                @Override
                public void onIDCardVerifySuccess(UUser user) {
                    onLoginSuccess();
                }

                @Override
                public void onIDCardVerifyCanceled(UUser user) {
                    onLoginFailed(6, 1, "idCard verify canceled");
                }
            });
        } else {
            onLoginSuccess();
        }
    }

    /**
     * Chooses among three UIs. The auto-login dialog opens when a stored account has a token and
     * both the stored state and the in-memory autoLogin flag allow it. One-login starts when there
     * is no stored account, one-login is open and it is set as entry type 1. Otherwise the login
     * page opens with quick login shown. None of these report back here, so logining stays set
     * until onLoginSuccess, onLoginFailed or logout.
     */
    private synchronized void normalLogin() {

        if (logining) {
            Log.w("XSDK", "sdk now is logining... just ignored");
            return;
        }
        logining = true;

        // get last account
        AccountStore.UserAccountItem lastAccount = AccountStore.getInstance().getLastAccount();
        boolean useAutoLogin = UserStore.getInstance().getAutoLoginState();
        if (lastAccount != null && !TextUtils.isEmpty(lastAccount.getToken()) && useAutoLogin && autoLogin) {

            // 显示自动登录
            AutoLoginDialog autoLoginDialog = new AutoLoginDialog(context, lastAccount);
            autoLoginDialog.setChangeAccountListener(new AutoLoginDialog.ChangeAccountListener() {
                @Override
                public void onChangeAccount(boolean fillLastAccount, boolean showQuickLogin) {
                    Intent intent = new Intent(LoginManager.this.context, LoginActivity.class);
                    // Quick login shows whenever the dialog asks for it or does not prefill the
                    // last account. fill=false with quick=false gives true; fill=true with
                    // quick=false gives false.
                    intent.putExtra("showQuickLogin", showQuickLogin || !fillLastAccount);
                    intent.putExtra("fillAccount", fillLastAccount);
                    LoginManager.this.context.startActivity(intent);
                }
            });
            autoLoginDialog.show();
        } else {

            // 无上次账号且一键登录为第一入口时，直接发起一键登录
            if (lastAccount == null &&
                    GlobalConfig.getInstance().isOneLoginOpen() &&
                    GlobalConfig.getInstance().getLoginEntryType() == 1) {

                AliYunOneLogin.getInstance().startLogin(context);
            } else {
                // 显示普通登录页
                startLoginActivity(true);
            }
        }
    }

    /**
     * Uses the stored context and never prefills the account. Only showQuickLogin varies: true
     * from normalLogin, false after a one-login failure.
     */
    private void startLoginActivity(boolean showQuickLogin) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("showQuickLogin", showQuickLogin);
        intent.putExtra("fillAccount", false);
        LoginManager.this.context.startActivity(intent);
    }


    /**
     * Bumps the epoch first, so every TapTap, auto-login or age-check callback captured earlier
     * drops its result. It then cancels the pending TapTap login and bind requests. TapTap's own
     * logout runs only for a type 6 user.
     */
    public void logout() {
        sessionEpoch++;
        TapLoginPlugin.getInstance().cancelPendingLogin();
        TapBindPlugin.getInstance().cancelPendingLogin();

        UUser user = currLoginUser;
        if (user != null && user.getLoginType() == 6) {
            TapLoginPlugin.getInstance().logout();
        }

        // With the listener cleared, a failure reported before the next entry call reaches no one.
        // autoLogin false skips the auto-login dialog on the next normal login, and logining false
        // allows a new login at once. The floating button is then hidden and the online session
        // stopped.
        this.loginListener = null;
        currLoginUser = null;
        loginSuc = false;
        autoLogin = false;
        logining = false;

        // 隐藏悬浮按钮
        FloatWindowService.getInstance().hideFloatView();

        // 停止计时
        OnlineManager.getInstance().stopGame();
    }


    /**
     * Only stops online timing. The current user and the login state stay in place.
     */
    public void onDestroy() {
        // 停止计时
        OnlineManager.getInstance().stopGame();
    }

    public boolean isLogin() {
        return loginSuc && currLoginUser != null;
    }

    /**
     * Resets logining before anything else, even when no user is set, so a later entry can start.
     * If the age check refuses entry, it only logs, and the game's listener hears neither success
     * nor failure.
     */
    public void onLoginSuccess() {
        Log.d("XSDK", "sdk login success. ");

        // 登录结束，开启下一次登录
        logining = false;

        if (currLoginUser == null) {
            Log.e("XSDK", "onLoginSuccess failed. curr login User is null");
            return;
        }

        // Captured after setCurrLoginUser already bumped the epoch, so only a later logout or a
        // new user makes the age-check answer stale.
        final long checkedSessionEpoch = sessionEpoch;

        AgeLimitManager.getInstance().checkAgeLimit(
                context,
                currLoginUser,
                new AgeLimitManager.IAgeLimitCheckListener() {
                    @Override
                    public void onCheckResult(boolean canEnter) {
                        if (checkedSessionEpoch != sessionEpoch || currLoginUser == null) {
                            return;
                        }

                        if (canEnter) {
                            doEnterGame();
                        } else {
                            Log.d("XSDK", "curr can not enter game. because of age limit.");
                        }
                    }
                });
    }

    /**
     * Reads currLoginUser once; null means the session has ended meanwhile. The steps after the
     * game's callback use that user, since the game may log out inside it. loginSuc is set before
     * the listener and showFloatingView run, so isLogin() is already true inside them; otherwise
     * showFloatingView would return early.
     */
    private void doEnterGame() {
        UUser user = currLoginUser;
        if (user == null) {
            return;
        }
        // 1、标记已经登录成功
        loginSuc = true;
        autoLogin = true;

        // 2、返回给游戏层登录成功的数据
        if (loginListener != null) {
            loginListener.onLoginSuccess(user);
        }

        // 3、显示悬浮窗
        showFloatingView(context);

        // 4、启动游戏 (not when the game logged out or switched accounts inside its callback)
        if (currLoginUser == user) {
            OnlineManager.getInstance().startGame(context, user);
        }

        // 如果是新账号
        if (user.isNewAccount()) {
            // 上报注册事件
            UGAnalytics.getInstance().onRegister(user.getAccountType(), user, true);
        }

        // 上报登录事件
        UGAnalytics.getInstance().onLogin(user.getAccountType(), user, true);

        // 登录成功后检查公告
        NoticeManager.getInstance().checkAndShowNotice(context, 2);
    }

    /**
     * loginType is used only in the log. The game gets 2 when code is 1, and 1 for any other code:
     * a TapTap cancel (1) gives 2, while -1 or a server code of 500 gives 1. Callers that need
     * stale results dropped check the epoch before calling.
     */
    public void onLoginFailed(int loginType, int code, String msg) {
        // 登录结束，开启下一次登录
        logining = false;
        Log.e("XSDK", "sdk login failed. login type:" + loginType + ";error msg:" + msg + ";code:" + code);

        if (loginListener != null) {
            loginListener.onLoginFailed(code == 1 ? 2 : 1, msg);
        }
    }

    /**
     * Every new user bumps the epoch, so callbacks captured for an earlier user, including a
     * pending age check, drop their result. The account is then persisted in AccountStore.
     */
    public void setCurrLoginUser(UUser user) {
        sessionEpoch++;
        currLoginUser = user;
        AccountStore.getInstance().saveAccount(user);
    }

    public UUser getCurrLoginUser() {
        return currLoginUser;
    }


    /**
     * Shows the floating button only when the activity is alive, a user is set, both config and
     * the user allow it, and isLogin is true, so it does nothing before doEnterGame sets loginSuc.
     * A click opens one user-center drawer. Closing the drawer clears the field, so a click while
     * it is open only logs, and the next click after it closes creates a new one.
     */
    public void showFloatingView(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (currLoginUser == null) {
            return;
        }

        // 关闭悬浮按钮
        if (!GlobalConfig.getInstance().isShowFloatingView()) {
            Log.d("XSDK", "floating view is hide for curr game. if you want to show, you can " +
                    "switch it in the management console.");
            return;
        }

        if (currLoginUser.isHideFloatingView()) {
            Log.d("XSDK", "floating view is hide from user center. don't show floating view.");
            return;
        }

        if (!isLogin()) {
            return;
        }

        FloatWindowService.getInstance().showFloatView(activity);

        FloatWindowService.getInstance().setListener(new FloatWindowService.IFloatingViewListener() {
            @Override
            public void onViewClicked() {
                Log.d("XSDK", "floating view on clicked....");

                if (userCenterDrawerDialog == null) {
                    // The drawer is bound to the activity passed to this call, not to the current
                    // context field.
                    userCenterDrawerDialog = new UserCenterDrawerDialog(activity);
                    userCenterDrawerDialog.setClosedListener(new UserCenterDrawerDialog.IUserCenterClosedListener() {
                        @Override
                        public void onClosed() {
                            Log.d("XSDK", "user center view closed....");
                            userCenterDrawerDialog = null;
                        }
                    });
                    userCenterDrawerDialog.show();
                } else {
                    Log.d("XSDK", "user center view already exists....");
                }
            }
        });
    }

    public void hideFloatingView() {
        FloatWindowService.getInstance().hideFloatView();
    }

    /**
     * Re-shows the button on resume, under the same checks. onPause hides it unconditionally.
     */
    public void onResume(Activity context) {
        showFloatingView(context);
    }

    public void onPause(final Activity activity) {
        FloatWindowService.getInstance().hideFloatView();
    }

    public void onStart(final Activity activity) {
    }

    public void onStop(Activity context) {
    }

    /**
     * Forwards activity results to the QQ plugin only.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QQLoginPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
