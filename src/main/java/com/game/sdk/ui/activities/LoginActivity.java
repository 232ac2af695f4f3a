/*
 * Hosts the login flow as a stack of fragments. Every fragment is found or created in onCreate,
 * the activity becomes each one's flow callback, and callbacks move between pages with push or
 * popBackStack. Intent extras choose the first page. Most login routes end in doLoginSuc or
 * doPhoneLogin, which store the user on LoginManager and then step through optional phone binding
 * and a real-name check before triggerLoginSuccess finishes the activity and notifies
 * LoginManager. For a minor, real-name success shows a tip dialog whose click either continues
 * login or exits the process.
 */
package com.game.sdk.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.login.onelogin.AliYunOneLogin;
import com.game.sdk.service.login.qq.QQLoginPlugin;
import com.game.sdk.store.AccountStore;
import com.game.sdk.ui.activities.dialog.RealNameTipDialog;
import com.game.sdk.ui.activities.fragments.AutoRegisterTipFragment;
import com.game.sdk.ui.activities.fragments.LoginFragment;
import com.game.sdk.ui.activities.fragments.PhoneBindFragment;
import com.game.sdk.ui.activities.fragments.PhoneLoginFragment;
import com.game.sdk.ui.activities.fragments.PhoneSmsLoginFragment;
import com.game.sdk.ui.activities.fragments.QuickLoginFragment;
import com.game.sdk.ui.activities.fragments.RealNameFragment;
import com.game.sdk.ui.activities.fragments.SMSCodeFragment;
import com.game.sdk.ui.activities.fragments.UserRegisterFragment;
import com.game.sdk.ui.base.BaseFragmentActivity;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.utils.DeviceUtils;

/**
 * 0.1 阿里云一键登录
 * 1.账号列表
 * 2.手机号登录
 * 3.其他登录方式
 * 4.登录成功-> bindFrag、实名认证
 */
public class LoginActivity extends BaseFragmentActivity implements
        QuickLoginFragment.IQuickLoginFlowCallback,
        LoginFragment.ILoginFlowCallback,
        PhoneLoginFragment.IPhoneLoginFlowCallback,
        SMSCodeFragment.ISMSCodeFlowCallback,
        UserRegisterFragment.IRegisterFlowCallback,
        PhoneBindFragment.IPhoneBindFlowCallback,
        RealNameFragment.IRealNameFlowCallback,
        AutoRegisterTipFragment.IAutoRegisterTipFlowCallback,
        PhoneSmsLoginFragment.IPhoneSmsLoginFlowCallback
{

    private QuickLoginFragment quickLoginFragment;
    private LoginFragment loginFragment; // 使用已注册账号 登录 Fragment
    private PhoneLoginFragment phoneLoginFragment; // 使用手机号 登录 碎片页面
    private SMSCodeFragment smsCodeFragment; // 短信验证码 碎片页面
    private UserRegisterFragment userRegisterFragment; // 快速注册 流程页
    private PhoneBindFragment bindFragment; // 手机号绑定页面
    private RealNameFragment realNameFragment; // 实名认证页面
    private AutoRegisterTipFragment autoRegisterTipFragment; // 自动注册 提示
    private PhoneSmsLoginFragment phoneSmsLoginFragment; // 手机号短信 登录

    /**
     * Intent extra that opens the phone-binding page first, ahead of every other start choice.
     */
    public static final String EXTRA_DIRECT_PHONE_BIND = "directPhoneBind";
    private boolean showQuickLogin = false;
    private boolean fillAccount = false;
    private boolean directPhoneBind = false; // 直接跳转到手机绑定界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (GlobalConfig.getInstance().isOrientationLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);

        // All three flags default to false when the extra is absent, for example when the activity
        // is started with a bare intent.
        showQuickLogin = getIntent().getBooleanExtra("showQuickLogin", false);
        fillAccount = getIntent().getBooleanExtra("fillAccount", false);
        directPhoneBind = getIntent().getBooleanExtra(EXTRA_DIRECT_PHONE_BIND, false);

        quickLoginFragment = findOrCreateFragment(QuickLoginFragment.class);
        phoneLoginFragment = findOrCreateFragment(PhoneLoginFragment.class);
        smsCodeFragment = findOrCreateFragment(SMSCodeFragment.class);
        loginFragment = findOrCreateFragment(LoginFragment.class);
        userRegisterFragment = findOrCreateFragment(UserRegisterFragment.class);
        bindFragment = findOrCreateFragment(PhoneBindFragment.class);
        realNameFragment = findOrCreateFragment(RealNameFragment.class);
        autoRegisterTipFragment = findOrCreateFragment(AutoRegisterTipFragment.class);
        phoneSmsLoginFragment = findOrCreateFragment(PhoneSmsLoginFragment.class);


        // Page choice on a fresh start: directPhoneBind wins. Otherwise quick login needs both a
        // saved account and showQuickLogin. Everything else opens phone login. For example,
        // showQuickLogin true with no saved account still gives the phone page.
        if (savedInstanceState == null) {
            AccountStore.UserAccountItem lastAccount =
                    AccountStore.getInstance().getLastAccount();
            if (directPhoneBind) {
                push(bindFragment);
            } else if (lastAccount != null &&
                    showQuickLogin) {
                push(quickLoginFragment);
            } else {
                // The phone page is pre-filled only when fillAccount is set and the last account
                // is a phone account with a non-empty name.
                if (fillAccount && lastAccount != null && lastAccount.isPhone()) {
                    if (!TextUtils.isEmpty(lastAccount.getName())) {
                        phoneLoginFragment.setPhoneNum(lastAccount.getName());
                    }
                }
                push(phoneLoginFragment);
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof QuickLoginFragment) {
            ((QuickLoginFragment)fragment).setFlowCallback(this);
        } else if (fragment instanceof LoginFragment) {
            ((LoginFragment)fragment).setFlowCallback(this);
        } else if (fragment instanceof PhoneLoginFragment) {
            ((PhoneLoginFragment)fragment).setFlowCallback(this);
        } else if (fragment instanceof SMSCodeFragment) {
            ((SMSCodeFragment)fragment).setFlowCallback(this);
        } else if (fragment instanceof UserRegisterFragment) {
            ((UserRegisterFragment)fragment).setFlowCallback(this);
        } else if (fragment instanceof PhoneBindFragment) {
            ((PhoneBindFragment)fragment).setFlowCallback(this);
        } else if (fragment instanceof RealNameFragment) {
            ((RealNameFragment)fragment).setFlowCallback(this);
        } else if (fragment instanceof AutoRegisterTipFragment) {
            ((AutoRegisterTipFragment)fragment).setFlowCallback(this);
        } else if (fragment instanceof PhoneSmsLoginFragment) {
            ((PhoneSmsLoginFragment)fragment).setFlowCallback(this);
        }
    }

    @Override
    public void onQuickLoginGotoLogin(boolean canBack) {
        // canBack false hides the back button. The number is cleared because onCreate may have
        // pre-filled this same instance.
        phoneLoginFragment.setHideBack(!canBack);
        phoneLoginFragment.setPhoneNum("");
        push(phoneLoginFragment);
    }

    @Override
    public void onQuickLoginGotoLoginWithFillAccount(AccountStore.UserAccountItem account) {
        // The username/password page is used only when that login type is enabled and the account
        // is a normal account. The quick page passes no account once every saved one is deleted.
        if (account != null && GlobalConfig.getInstance().isLoginNormalTypeOpen()
                && account.isNormalAccount()) {
            // The back button stays visible so the user can return to the quick login page.
            loginFragment.setHideBack(false);
            loginFragment.setUsername(account.getName());
            push(loginFragment);
        } else { // otherwise fall back to phone login
            phoneLoginFragment.setHideBack(false);
            // Only a phone account's name is put into the phone field. Any other account leaves
            // the field as it was.
            if (account != null && account.isPhone()) {
                phoneLoginFragment.setPhoneNum(account.getName());
            }
            push(phoneLoginFragment);
        }
    }

    @Override
    public void onQuickLoginSuccess(UUser user) {
        doLoginSuc(user);
    }

    @Override
    public void onLoginGotoRegister() {
        push(userRegisterFragment);
    }

    @Override
    public void onLoginBackTo() {
        fragmentManager.popBackStack();
    }

    /**
     * Same as onPhoneLoginGotoFindPassword: this activity finishes, and FindPasswordActivity opens
     * LoginActivity again when it exits.
     */
    @Override
    public void onLoginGotoFindPassword() {
        Intent intent = new Intent(this, FindPasswordActivity.class);
        UGActivityHelper.startForActivity(this, intent, 8002);
        finish();
    }

    @Override
    public void onPhoneLoginGotoFindPassword() {
        Intent intent = new Intent(this, FindPasswordActivity.class);
        UGActivityHelper.startForActivity(this, intent, 8002);
        finish();
    }

    @Override
    public void onLoginSuccess(UUser user) {
        doLoginSuc(user);
    }

    @Override
    public void onFromUserRegisterBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onUserNameRegisterSuccess(UUser user) {
        doLoginSuc(user);
    }

    @Override
    public void onPhoneBindSuccess() {
        // Binding success and cancel both go on to the real-name check, so login continues even if
        // binding is skipped.
        onPhoneBindFinished();
    }

    @Override
    public void onPhoneBindCancel() {
        onPhoneBindFinished();
    }

    @Override
    public void onRealNameCheckSuccess(final boolean isLimit) {
        // The activity finishes first, so the dialog and the later calls use LoginManager's
        // context instead of this activity.
        finish();
        final UUser user = LoginManager.getInstance().getCurrLoginUser();
        // Adults finish login at once. Younger users first get a tip, after which login continues.
        if (user.getAge() >= 18) {
            LoginManager.getInstance().onLoginSuccess();
        } else {
            String tip = "";
            // isLimit takes precedence over age. Otherwise the tip is picked by age bands: 16 and
            // up, 8 to 15, and below 8. For example, age 12 without a limit gets the over_8 tip.
            if (isLimit) {
                tip = ResourceUtils.getString(LoginManager.getInstance().getContext(),
                        "R.string.ug_rn_tip_limit_after_realname");
            } else if (user.getAge() >= 16) {
                tip = ResourceUtils.getString(LoginManager.getInstance().getContext(),
                        "R.string.ug_rn_tip_over_16");
            } else if (user.getAge() >= 8) {
                tip = ResourceUtils.getString(LoginManager.getInstance().getContext(),
                        "R.string.ug_rn_tip_over_8");
            } else {
                tip = ResourceUtils.getString(LoginManager.getInstance().getContext(),
                        "R.string.ug_rn_tip_below_8");
            }

            RealNameTipDialog.showDialog(LoginManager.getInstance().getContext(),
                    tip,
                    !isLimit,
                    new RealNameTipDialog.IRealNameTipClickListener() {
                        @Override
                        public void onClicked() {
                            // In the limited case the click closes LoginManager's activity and
                            // ends the process, so login never completes. Otherwise it completes
                            // normally.
                            if (isLimit) {
                                LoginManager.getInstance().getContext().finish();
                                System.exit(0);
                            } else { // go on
                                LoginManager.getInstance().onLoginSuccess();
                            }
                        }
                    });
        }
    }

    @Override
    public void onRealNameCheckCancel() {
        // Cancelling the real-name check still completes login.
        triggerLoginSuccess();
    }

    @Override
    public void onPhoneLoginBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onGotoOneLogin() {
        // The activity finishes with a slide animation, then one-click login starts on
        // LoginManager's context, which outlives this activity.
        finish();
        overridePendingTransition(ResourceUtils.getResourceID(this, "R.anim.ug_push_in_right"),
                ResourceUtils.getResourceID(this, "R.anim.ug_push_out_left"));
        AliYunOneLogin.getInstance().startLogin(LoginManager.getInstance().getContext());
    }

    @Override
    public void onAutoRegisterSuccess(UUser user) {
        // Login is not completed here. It completes only when the tip page is closed, through
        // onAutoRegisterTipClose.
        autoRegisterTipFragment.setUserInfo(user);
        push(autoRegisterTipFragment);
    }

    @Override
    public void onGotoPhoneSmsLogin() {
        push(phoneSmsLoginFragment);
    }

    @Override
    public void onFromPhoneSmsLoginBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onPhoneSmsLoginContinue(String phoneNum, String smsCode) {
        // Both SMS routes, this one and onSMSCodeContinue, share doPhoneLogin.
        doPhoneLogin(phoneNum, smsCode);
    }

    @Override
    public void onAutoRegisterTipClose(UUser user) {
        doLoginSuc(user);
    }

    @Override
    public void onUserPasswordLoginSuccess(UUser user) {
        doLoginSuc(user);
    }

    @Override
    public void onPhoneLoginContinue(String phoneNum) {
        // The number must be set before the push so the SMS page knows where the code was sent.
        smsCodeFragment.setPhoneNum(phoneNum);
        push(smsCodeFragment);
    }

    @Override
    public void onSMSCodeBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onSMSCodeContinue(String phoneNum, String code) {
        doPhoneLogin(phoneNum, code);
    }

    @Override
    public void onPhoneLoginGotoRegister() {
        push(userRegisterFragment);
    }

    @Override
    public void onPhoneLoginGotoOtherLogin() {
        push(loginFragment);
    }

    @Override
    public void onSocialLoginSuccess(UUser user) {
        doLoginSuc(user);
    }

    @Override
    public void onSocialLoginFailed() {
        // Only a tip is shown. The user stays on the current page and can try again.
        ResourceUtils.showTip(this, "R.string.ug_social_login_failed");
    }

    private void onPhoneBindFinished() {
        checkRealName();
    }

    private void doLoginSuc(UUser user) {
        // The user is stored first because checkRealName and onRealNameCheckSuccess read it back
        // from LoginManager.
        LoginManager.getInstance().setCurrLoginUser(user);
        // Binding is offered only when the global switch is on and the user is flagged as needing
        // it. Otherwise the flow goes straight to the real-name check.
        if (GlobalConfig.getInstance().isBindOpen() && user.isNeedBind()) {
            push(bindFragment);
        } else {
            checkRealName();
        }
    }

    private void checkRealName() {
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        // The real-name page needs both the config switch and the user's flag. If either is off,
        // login completes immediately.
        if (GlobalConfig.getInstance().isShowIDCardAfterLogin() && user.isNeedRealName()) {
            push(realNameFragment);
        } else {
            triggerLoginSuccess();
        }
    }

    private void triggerLoginSuccess() {
        // The activity is finished before LoginManager is notified, the same order as in
        // onRealNameCheckSuccess.
        finish();
        LoginManager.getInstance().onLoginSuccess();
    }

    private void doPhoneLogin(final String phoneNum, String code) {
        showLoading();
        String config = GlobalConfig.getInstance().getLocalConfig("ug.phone.login.auto.register");
        // A missing or empty key, or any casing of "true", turns auto-registration on. Any other
        // value, such as "false" or "yes", turns it off.
        boolean autoRegister = TextUtils.isEmpty(config) || "true".equalsIgnoreCase(config);
        // The listener's work is posted with runOnUiThread, so hideLoading, toasts and fragment
        // pushes run on the main thread.
        UserApi.phoneLogin(phoneNum, code, DeviceUtils.getDeviceID(LoginActivity.this), autoRegister, new IApiListener<UUser>() {
            @Override
            public void onSuccess(final UUser data) {
                Log.d("XSDK","sdk phone login success");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The number as typed is recorded as the user's quick name before the user
                        // is stored.
                        data.setQuickName(phoneNum);
                        LoginManager.getInstance().setCurrLoginUser(data);
                        // Unlike doLoginSuc, this route skips the phone-binding step and goes
                        // straight to the real-name check.
                        if (GlobalConfig.getInstance().isShowIDCardAfterLogin() && data.isNeedRealName()) {
                            push(realNameFragment);
                        } else {
                            triggerLoginSuccess();
                        }
                    }
                });

            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK","sdk phone login failed. code:" + code + ";msg:" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The message returned by the API is shown as is, and the user stays on
                        // the SMS page.
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("XSDK", "onResume called in LoginActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("XSDK", "onPause called in LoginActivity");

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("XSDK", "onStop called in LoginActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("XSDK", "onDestroy called in LoginActivity");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the QQ login plugin before the base class handles it, so QQ login can
        // finish its result here.
        QQLoginPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
