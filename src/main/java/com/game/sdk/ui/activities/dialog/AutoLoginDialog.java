/*
 * Shows the last-used account full-screen for two seconds and then tries to log it in again with
 * its saved token, unless the user taps the switch button first. A Handler delay, the switch click
 * and the async autoLogin callbacks all share the canceled and isChangeClicked flags. These flags
 * decide which path reports the result. Every outcome goes to one of two places: LoginManager on
 * success, or the one-shot ChangeAccountListener when the login view or a cleared account is
 * needed. A successful login may go through real-name verification before it is reported.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.idcard.IDCardManager;
import com.game.sdk.service.idcard.IIDCardListener;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.store.AccountStore;
import com.game.sdk.ui.utils.UIUtils;
import com.game.sdk.utils.DeviceUtils;

public class AutoLoginDialog extends Dialog {

    /**
     * Kept as an Activity because the real-name check starts another activity from it, and tips
     * and the device ID are read through it.
     */
    private final Activity context;
    private AccountStore.UserAccountItem lastLoginAccount;
    /**
     * Once canceled is true, the pending timer does nothing and switch taps are ignored.
     * isChangeClicked is set only by the switch tap and makes a late autoLogin result skip
     * reporting.
     */
    private volatile boolean canceled;
    private volatile boolean isChangeClicked;
    /**
     * One-shot: every path that calls it sets it to null afterwards, so the listener is told at
     * most once.
     */
    private volatile ChangeAccountListener changeAccountListener;

    public AutoLoginDialog(Activity context) {
        super(context, ResourceUtils.getResourceID(context, "R.style.ug_common_dialog_auto_login"));
        this.context = context;
    }

    public AutoLoginDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public AutoLoginDialog(Activity activity,
                           AccountStore.UserAccountItem lastLoginAccount) {
        this(activity);
        this.lastLoginAccount = lastLoginAccount;
    }

    public void setChangeAccountListener(ChangeAccountListener changeAccountListener) {
        this.changeAccountListener = changeAccountListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UIUtils.adjustFullScreen(this.getWindow());
        // Not cancelable, so the back key cannot close it; only the timer or the switch button
        // ends it.
        this.setCancelable(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_auto_login_view"));

        Window window = this.getWindow();
        // Without a window this returns before the switch button is wired and before reqLogin, so
        // no login is attempted.
        if (window == null) {
            return;
        }

        //放大弹窗宽度
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lParams);

        TextView userView = (TextView) ResourceUtils.getViewByWindow(window, "R.id.ug_auto_login_username");
        if (lastLoginAccount != null) {
            if (lastLoginAccount.isPhone()) {
                // Phone-number accounts are shown masked through GUtils.maskPhone; other names are
                // shown as stored.
                userView.setText(GUtils.maskPhone(lastLoginAccount.getName()));
            } else {
                userView.setText(lastLoginAccount.getName());
            }
        }

        LinearLayout switchBtn = (LinearLayout) ResourceUtils.getViewByWindow(window, "R.id.ug_login_switch");
        switchBtn.setEnabled(true);
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canceled) {
                    Log.d("XSDK", "sdk auto login ignore switch account click. canceled now");
                    return;
                }
                AutoLoginDialog.this.dismiss();
                // With no listener registered the flags stay unset, so the dialog just closes and
                // the pending timer still runs the login.
                if (changeAccountListener != null) {
                    canceled = true;
                    isChangeClicked = true;
                    changeAccountListener.onChangeAccount(false, true);
                    changeAccountListener = null;
                }
            }
        });

        // Cleared before the login starts so a flag left from an earlier show cannot suppress this
        // attempt's result.
        isChangeClicked = false;
        reqLogin();

        window.setWindowAnimations(ResourceUtils.getResourceID(context, "R.style.ug_anim_auto_login"));
    }

    private void checkRealName(UUser user) {
        // When real-name checking is on and needed, login success is reported only after
        // verification; a cancel reports nothing.
        if (GlobalConfig.getInstance().isShowIDCardAfterLogin() && user.isNeedRealName()) {
            IDCardManager.getInstance().startIDCardActivity(context, new IIDCardListener() {
                @Override
                public void onIDCardVerifySuccess(UUser user) {
                    LoginManager.getInstance().onLoginSuccess();
                }

                @Override
                public void onIDCardVerifyCanceled(UUser user) {
                    //do nothing
                }
            });
        } else {
            LoginManager.getInstance().onLoginSuccess();
        }
    }

    private void reqLogin() {
        if (lastLoginAccount == null) {
            // Nothing to log in with: the dialog only closes after the wait, and a switch tap
            // before that still opens the login view.
            dismissDialog(null);
            return;
        }

        // The login runs 2 seconds after creation, and only if the user has not switched accounts
        // by then.
        dismissDialog(new DismissCallback() {
            @Override
            public void onDismiss() {
                try {
                    // Marked first, so a switch tap from here on is ignored while the request is
                    // in flight.
                    canceled = true;
                    // A login type of 0 or less is not sent to the server: the token is cleared
                    // and saved, and the listener is told to clear the account and show the login
                    // view.
                    if (lastLoginAccount.getLoginType() <= 0) {
                        lastLoginAccount.setToken("");
                        AccountStore.getInstance().updateAccount(lastLoginAccount);
                        if (changeAccountListener != null) {
                            changeAccountListener.onChangeAccount(true, true);
                            changeAccountListener = null;
                        }
                    } else {
                        UserApi.autoLogin(lastLoginAccount.getLoginType(),
                                lastLoginAccount.getUid(),
                                lastLoginAccount.getToken(),
                                DeviceUtils.getDeviceID(context),
                                new IApiListener<UUser>() {
                                    @Override
                                    public void onSuccess(UUser data) {
                                        ResourceUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isChangeClicked) {
                                                    Log.d("XSDK", "auto login failed. just ignored because change account clicked ");
                                                    return;
                                                }
                                                data.setQuickName(lastLoginAccount.getName());
                                                LoginManager.getInstance().setCurrLoginUser(data);
                                                checkRealName(data);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(int code, String msg) {
                                        Log.d("XSDK",  "auto login code send failed. code:" + code +"; msg:" + msg);
                                        ResourceUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The token is cleared and saved even when the
                                                // switch was tapped, so a rejected token is not
                                                // offered again next time.
                                                lastLoginAccount.setToken("");
                                                AccountStore.getInstance().updateAccount(lastLoginAccount);
                                                if (isChangeClicked) {
                                                    Log.d("XSDK", "auto login failed. just ignored because change account clicked ");
                                                    return;
                                                }
                                                ResourceUtils.showTip(context, "R.string.ug_auto_login_failed");
                                                // clearAccount is true only for the two listed
                                                // codes. For example, a token-invalid code gives
                                                // onChangeAccount(true, false), while any other code
                                                // gives onChangeAccount(false, false).
                                                if (changeAccountListener != null) {
                                                    changeAccountListener
                                                            .onChangeAccount(code == ApiRequest.R_CODE_TOKEN_INVALID
                                                                            || code == ApiRequest.R_CODE_FAIL, false);
                                                    changeAccountListener = null;
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                } catch (Exception e) {
                    // Any exception while starting the login falls back to the login view and
                    // keeps the account.
                    Log.e("XSDK", e.getMessage(), e);
                    if (changeAccountListener != null) {
                        changeAccountListener.onChangeAccount(false, true);
                        changeAccountListener = null;
                    }
                }
            }
        });
    }

    private void dismissDialog(DismissCallback callback) {
        // new Handler() binds to the calling thread's Looper; reqLogin runs from onCreate on the
        // UI thread, so the delayed task runs there too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A switch tap before the delay ends skips both the dismiss and the login
                // callback.
                if (canceled) {
                    return;
                }
                try {
                    AutoLoginDialog.this.dismiss();
                } catch (Exception e) {
                    Log.e("XSDK", e.getMessage(), e);
                } finally {
                    // In finally, so the login still starts if dismiss throws.
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }
            }
        }, 2000);
    }

    public interface DismissCallback {
        public void onDismiss();
    }

    public interface ChangeAccountListener {
        /**
         * clearAccount asks the receiver to drop the saved account; showLoginView asks it to open
         * the login screen.
         */
        public void onChangeAccount(boolean clearAccount, boolean showLoginView);
    }
}
