/*
 * Builds and runs the SDK's login entry screen. It has two modes, chosen by the login entry type
 * in GlobalConfig: type 3 shows a username/password form, and any other value shows a phone-number
 * form whose button sends an SMS code. onCreateView inflates the layout, uses GlobalConfig flags
 * to decide which panels, links and social icons are visible, and wires every click. The login
 * button and the SMS, social and auto-register entries all require the protocol checkbox to be
 * ticked first. Navigation and login results go to the host through IPhoneLoginFlowCallback, while
 * smsCodePhoneNum and the "phone_sms_code" GlobalTimer task together decide whether a new SMS is
 * requested.
 */
package com.game.sdk.ui.activities.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.onelogin.AliYunOneLogin;
import com.game.sdk.service.login.qq.IQQLoginListener;
import com.game.sdk.service.login.qq.QQLoginPlugin;
import com.game.sdk.service.login.taptap.ITapLoginListener;
import com.game.sdk.service.login.taptap.TapLoginPlugin;
import com.game.sdk.service.login.weixin.IWXLoginListener;
import com.game.sdk.service.login.weixin.WXLoginPlugin;
import com.game.sdk.ui.activities.dialog.ProtocolWebDialog;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;
import com.game.sdk.ui.widgets.NoUnderlineClickableSpan;
import com.game.sdk.utils.DeviceUtils;

/**
 * 登录手机号输入Fragment
 */
public class PhoneLoginFragment extends BaseFragment {

    /**
     * Views bound in onCreateView. They are null until the view is created, which is why
     * setHideBack and setPhoneNum check for null before touching them.
     */
    private ExtendEditText txtPhoneNum;
    private ExtendEditText txtUserName;
    private ExtendEditText txtPassword;
    private CheckBox checkProtocol;
    private LinearLayout btnLoginBack;
    private Button btnLogin;
    /**
     * True while the password is shown in plain text. It starts false (masked) and is flipped by
     * the switch beside the password field.
     */
    private boolean passwordVisible = false;
    /**
     * The default true hides the back button. A value set by setHideBack before the view exists is
     * applied when onCreateView binds btnLoginBack.
     */
    private boolean hideBack = true;
    /**
     * Last number given to setPhoneNum, kept so onResume can write it into txtPhoneNum once the
     * field exists. Null or empty means nothing is restored.
     */
    private String phoneNum;
    /** The number the code guarded by "phone_sms_code" was sent to. */
    private String smsCodePhoneNum;

    /**
     * Receives every navigation and result event. Each call site checks for null, so events that
     * fire while no callback is set are dropped.
     */
    private IPhoneLoginFlowCallback flowCallback;

    /**
     * Stores the flag and applies it at once if the back button is already bound. Otherwise
     * onCreateView applies the stored value.
     */
    public void setHideBack(boolean hide){
        hideBack = hide;
        if(btnLoginBack != null){
            btnLoginBack.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Can be called before the view exists: the value is kept in phoneNum and written to the field
     * here only if txtPhoneNum is bound, otherwise by onResume.
     */
    public void setPhoneNum(String num){
        phoneNum = num;
        if(txtPhoneNum != null){
            txtPhoneNum.setText(num);
        }
    }

    /**
     * Replaces any earlier callback. Each event goes to whichever callback is set at the moment it
     * fires.
     */
    public void setFlowCallback(IPhoneLoginFlowCallback callback){
        flowCallback = callback;
    }

    /**
     * Inflates the layout, then sets up in order: the mode-specific panels, the password switch,
     * the one-login entry, the icon row, the back button and the protocol text, and finally the
     * click listeners. Layout and id names are plain strings passed to ResourceUtils, so the
     * compiler cannot check them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutID = ResourceUtils.getResourceID(activity, "R.layout.ug_phone_login_view");
        View view = inflater.inflate(layoutID, container, false);

        TextView titleTxt = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_login_title");
        View phoneLoginPanel = ResourceUtils.getViewByParent(view, "R.id.ug_phone_login_panel");
        View userLoginPanel = ResourceUtils.getViewByParent(view, "R.id.ug_user_login_panel");
        TextView passwordLogin = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_password_login");
        passwordLogin.setClickable(true);
        btnLogin = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_login_ok");

        LinearLayout socialLogin = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_login_socials");
        RelativeLayout otherLogins = (RelativeLayout) ResourceUtils.getViewByParent(view, "R.id.ug_other_login_types");

        // 登录入口类型 3：用户名密码登录
        if(GlobalConfig.getInstance().getLoginEntryType() == 3){
            // Username/password mode: only the user panel is shown, the button is labelled as a
            // plain login, and the social row is centred by new layout params that replace the
            // ones from the layout file.
            titleTxt.setText(ResourceUtils.getString(activity, "R.string.ug_login_title"));
            phoneLoginPanel.setVisibility(View.GONE);
            userLoginPanel.setVisibility(View.VISIBLE);
            btnLogin.setText(ResourceUtils.getString(activity, "R.string.ug_login_ok"));
            socialLogin.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams socialParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            socialParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            socialLogin.setLayoutParams(socialParams);
            // In this mode SMS login also keeps the other-login area visible. The password-login
            // link is always hidden here.
            if(GlobalConfig.getInstance().isWxLoginOpen() ||
                    GlobalConfig.getInstance().isQQLoginOpen() ||
                    GlobalConfig.getInstance().isTapLoginOpen() ||
                    GlobalConfig.getInstance().isAutoRegOpen() ||
                    GlobalConfig.getInstance().isSmsLoginOpen()){
                otherLogins.setVisibility(View.VISIBLE);
                otherLogins.setGravity(Gravity.CENTER_HORIZONTAL);
            }else{
                otherLogins.setVisibility(View.GONE);
            }
            passwordLogin.setVisibility(View.GONE);
        }else{
            // Phone mode: the title covers login and register together, and the button becomes a
            // next step that leads to SMS-code entry.
            titleTxt.setText(ResourceUtils.getString(activity, "R.string.ug_login_or_register"));
            userLoginPanel.setVisibility(View.GONE);
            phoneLoginPanel.setVisibility(View.VISIBLE);
            passwordLogin.setText(ResourceUtils.getString(activity, "R.string.ug_password_login"));
            btnLogin.setText(ResourceUtils.getString(activity, "R.string.ug_next_step"));
            socialLogin.setGravity(Gravity.CENTER_VERTICAL);
            // Unlike the type 3 list, this one checks the normal-type flag instead of SMS login.
            // The normal-type flag also decides whether the password-login link appears.
            if(GlobalConfig.getInstance().isLoginNormalTypeOpen() ||
                    GlobalConfig.getInstance().isWxLoginOpen() ||
                    GlobalConfig.getInstance().isQQLoginOpen() ||
                    GlobalConfig.getInstance().isTapLoginOpen() ||
                    GlobalConfig.getInstance().isAutoRegOpen()){
                otherLogins.setVisibility(View.VISIBLE);
                // When the password-login link is present, the area keeps its layout positioning
                // (NO_GRAVITY). Without the link, the remaining entries are centred.
                if(GlobalConfig.getInstance().isLoginNormalTypeOpen()){
                    otherLogins.setGravity(Gravity.NO_GRAVITY);
                    passwordLogin.setVisibility(View.VISIBLE);
                }else{
                    otherLogins.setGravity(Gravity.CENTER_HORIZONTAL);
                    passwordLogin.setVisibility(View.GONE);
                }
            }else{
                otherLogins.setVisibility(View.GONE);
            }
        }

        LinearLayout gotoRegisterLayout = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_goto_register");
        gotoRegisterLayout.setClickable(true);
        TextView forgetPasswordTxt = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_login_forget_password");
        forgetPasswordTxt.setClickable(true);


        txtPhoneNum = (ExtendEditText) ResourceUtils.getViewByParent(view, "R.id.ug_phone_num");
        txtUserName = (ExtendEditText) ResourceUtils.getViewByParent(view, "R.id.ug_login_username");
        txtPassword = (ExtendEditText) ResourceUtils.getViewByParent(view, "R.id.ug_login_password");

        LinearLayout pwdShowHide = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_password_switch");
        pwdShowHide.setClickable(true);
        final ImageView pwdImg = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_password_switch_img");

        // Toggles between plain and masked password. The field must flip first because both the
        // helper call and the icon choice read the new value.
        pwdShowHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                UGActivityHelper.switchPasswordVisibility(txtPassword, passwordVisible);
                if(passwordVisible){
                    pwdImg.setImageResource(ResourceUtils.getResourceID(v.getContext(), "R.drawable.ug_password_show"));
                }else{
                    pwdImg.setImageResource(ResourceUtils.getResourceID(v.getContext(), "R.drawable.ug_password_hidden"));
                }
            }
        });

        TextView oneLoginText = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_one_login");
        View oneLoginDivider = ResourceUtils.getViewByParent(view, "R.id.ug_one_login_divider");
        oneLoginText.setClickable(true);

        // The one-login text needs both the config flag and an environment that AliYunOneLogin
        // reports as available. Its divider is shown or hidden together with it.
        if(GlobalConfig.getInstance().isOneLoginOpen() &&
                AliYunOneLogin.getInstance().isCurrEnvAvailable()){
            oneLoginText.setVisibility(View.VISIBLE);
            oneLoginDivider.setVisibility(View.VISIBLE);
        }else{
            oneLoginText.setVisibility(View.GONE);
            oneLoginDivider.setVisibility(View.GONE);
        }

        ImageView localPhoneLogin = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_local_phone_login");
        ImageView smsLogin = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_sms_login");

        ImageView autoRegister = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_auto_register");

        ImageView wxLogin = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_wx_login");
        ImageView qqLogin = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_qq_login");
        ImageView tapLogin = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_tap_login");
        TextView userRegister = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_user_register");
        userRegister.setClickable(true);

        tapLogin.setClickable(true);
        wxLogin.setClickable(true);
        qqLogin.setClickable(true);
        autoRegister.setClickable(true);
        smsLogin.setClickable(true);
        localPhoneLogin.setClickable(true);
        // The icon row is used when at least one icon could appear; the register link is then
        // hidden and each icon follows its own flag. Example: entry type 5 with only WeChat open
        // takes this branch, shows only wxLogin and hides userRegister. Entry type 5 with only SMS
        // open fails every test and falls to the else branch, which shows userRegister alone.
        if(GlobalConfig.getInstance().isWxLoginOpen() ||
                GlobalConfig.getInstance().isTapLoginOpen() ||
                GlobalConfig.getInstance().isQQLoginOpen() ||
                GlobalConfig.getInstance().isAutoRegOpen() ||
                (GlobalConfig.getInstance().getLoginEntryType() == 3 &&
                GlobalConfig.getInstance().isOneLoginOpen()) ||
                (GlobalConfig.getInstance().getLoginEntryType() == 3 &&
                        GlobalConfig.getInstance().isSmsLoginOpen())){
            userRegister.setVisibility(View.GONE);
            smsLogin.setVisibility(View.VISIBLE);
            wxLogin.setVisibility(GlobalConfig.getInstance().isWxLoginOpen() ? View.VISIBLE : View.GONE);
            tapLogin.setVisibility(GlobalConfig.getInstance().isTapLoginOpen() ? View.VISIBLE : View.GONE);
            qqLogin.setVisibility(GlobalConfig.getInstance().isQQLoginOpen() ? View.VISIBLE : View.GONE);
            autoRegister.setVisibility(GlobalConfig.getInstance().isAutoRegOpen() ? View.VISIBLE : View.GONE);
            // Like the one-login text above, the local-phone icon needs an environment that
            // supports one-login.
            localPhoneLogin.setVisibility((GlobalConfig.getInstance().getLoginEntryType() == 3 &&
                    GlobalConfig.getInstance().isOneLoginOpen() &&
                    AliYunOneLogin.getInstance().isCurrEnvAvailable()) ? View.VISIBLE : View.GONE);
            // This later assignment decides smsLogin's final state and overrides the VISIBLE set
            // above. The SMS icon shows only in entry type 3 with SMS login open.
            smsLogin.setVisibility((GlobalConfig.getInstance().getLoginEntryType() == 3 &&
                    GlobalConfig.getInstance().isSmsLoginOpen()) ? View.VISIBLE : View.GONE);
        }else{
            // With no alternative entry on offer, the register link takes the icon row's place and
            // every icon is hidden.
            userRegister.setVisibility(View.VISIBLE);
            tapLogin.setVisibility(View.GONE);
            wxLogin.setVisibility(View.GONE);
            qqLogin.setVisibility(View.GONE);
            autoRegister.setVisibility(View.GONE);
            localPhoneLogin.setVisibility(View.GONE);
            smsLogin.setVisibility(View.GONE);
        }

        // Visibility comes from hideBack as stored so far, and setHideBack can change it later.
        // The click only notifies the host.
        btnLoginBack = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_login_back");
        btnLoginBack.setVisibility(hideBack ? View.GONE : View.VISIBLE);
        btnLoginBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback != null){
                    flowCallback.onPhoneLoginBack();
                }
            }
        });

        //协议部分
        checkProtocol = (CheckBox) ResourceUtils.getViewByParent(view, "R.id.ug_protocol_check");
        // The protocol tip gets two clickable ranges that open the user and privacy agreements in
        // ProtocolWebDialog. Each reads its URL from GlobalConfig at the moment of the tap.
        TextView protocolTxt = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_protocol_txt");
        SpannableStringBuilder spannableTxt = new SpannableStringBuilder();
        spannableTxt.append(ResourceUtils.getString(activity, "R.string.ug_protocol_tip"));
        NoUnderlineClickableSpan userProtocolSpan = new NoUnderlineClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolWebDialog.showDialog(activity,
                        ResourceUtils.getString(activity, "R.string.ug_protocol_user"),
                        GlobalConfig.getInstance().getUserProtocolURL());
            }
        });
        // Offsets are fixed character positions in the tip string: characters 8 to 11 (end 12 is
        // exclusive) link to the user agreement. If that string's text changes, these numbers must
        // move with it, and a string shorter than the largest end offset used below (20) makes
        // setSpan throw IndexOutOfBoundsException.
        spannableTxt.setSpan(userProtocolSpan, 8, 8+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        NoUnderlineClickableSpan privateProtocolSpan = new NoUnderlineClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolWebDialog.showDialog(activity,
                        ResourceUtils.getString(activity, "R.string.ug_protocol_private"),
                        GlobalConfig.getInstance().getPrivacyProtocolURL());
            }
        });
        // Characters 15 to 18 (end 19 is exclusive) link to the privacy agreement.
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the spans from growing when text is inserted at their
        // edges.
        spannableTxt.setSpan(privateProtocolSpan, 15, 15+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        protocolTxt.setText(spannableTxt);
        // Each colour range is one character wider on each side than its link. 7 to 12 covers the
        // user link at 8 to 11 plus one neighbour on each side, and 14 to 19 does the same for the
        // privacy link at 15 to 18.
        String protocolColor = "#666666";
        spannableTxt.setSpan(new ForegroundColorSpan(Color.parseColor(protocolColor)), 7, 13,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableTxt.setSpan(new ForegroundColorSpan(Color.parseColor(protocolColor)), 14, 20,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets taps reach the ClickableSpans. The text is set again after the
        // colour spans were added, so the text shown carries all four spans.
        protocolTxt.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTxt.setText(spannableTxt);

        // The protocol checkbox is checked before anything else. If it is not ticked, a toast is
        // shown and no request is made.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkProtocol.isChecked()){
                    Toast.makeText(activity,
                            ResourceUtils.getString(activity, "R.string.ug_protocol_toast"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                //用户登录
                if(GlobalConfig.getInstance().getLoginEntryType() == 3){
                    // Each checkEmpty result that is true ends the click. The login call is
                    // reached only when neither check stops it.
                    if(UGActivityHelper.checkEmpty(activity, txtUserName, "R.string.ug_username_empty")){
                        return;
                    }
                    if(UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_empty")){
                        return;
                    }
                    doUserPasswordLogin(txtUserName.getText().toString(), txtPassword.getText().toString());
                }else{
                    if(UGActivityHelper.checkEmpty(activity, txtPhoneNum, "R.string.ug_phone_empty")){
                        return;
                    }
                    //发短信的操作 (again for another number)
                    if(GlobalTimer.getInstance().getTask("phone_sms_code") == null
                            || !txtPhoneNum.getText().toString().equals(smsCodePhoneNum)){
                        // A new code is requested when no "phone_sms_code" guard is running, or
                        // when the typed number differs from the one the last code went to.
                        // Example: a code is sent to number A, then B is typed within 60 seconds;
                        // B differs from smsCodePhoneNum, so a code is sent to B.
                        doSendSMSCode(txtPhoneNum.getText().toString());
                    }else{
                        //短信已经发送过了，只是跳转到验证码输入界面
                        if(flowCallback != null){
                            // Same number while the guard is still registered: no second code is
                            // requested, and the host just moves on to code entry with the typed
                            // number.
                            flowCallback.onPhoneLoginContinue(txtPhoneNum.getText().toString());
                        }
                    }

                }


            }
        });

        // Requires the protocol tick, then hands SMS login to the host. No request is made here.
        smsLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkProtocol.isChecked()){
                    Toast.makeText(activity,
                            ResourceUtils.getString(activity, "R.string.ug_protocol_toast"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if(flowCallback != null){
                    flowCallback.onGotoPhoneSmsLogin();
                }
            }
        });


        // The one-login text and the local-phone icon both lead to the same host callback.
        oneLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback != null){
                    flowCallback.onGotoOneLogin();
                }
            }
        });

        localPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback != null){
                    flowCallback.onGotoOneLogin();
                }
            }
        });

        // Each social login follows the same pattern: protocol check, loading shown, then the
        // plugin's listener. Success passes the UUser to the host, while failure and cancel both
        // hide loading and report onSocialLoginFailed.
        qqLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkProtocol.isChecked()){
                    Toast.makeText(activity,
                            ResourceUtils.getString(activity, "R.string.ug_protocol_toast"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoading();
                QQLoginPlugin.getInstance().login(activity, new IQQLoginListener() {
                    @Override
                    public void onQQLoginSuccess(UUser user) {
                        hideLoading();
                        if(flowCallback != null){
                            flowCallback.onSocialLoginSuccess(user);
                        }
                    }

                    @Override
                    public void onQQLoginFailed(String msg) {
                        // The plugin's message is neither shown nor passed on, so the host sees a
                        // failure exactly as it sees a cancel.
                        hideLoading();
                        if(flowCallback != null){
                            flowCallback.onSocialLoginFailed();
                        }
                    }

                    @Override
                    public void onQQLoginCanceled() {
                        hideLoading();
                        if(flowCallback != null){
                            flowCallback.onSocialLoginFailed();
                        }
                    }
                });
            }
        });

        // Same flow as the QQ entry, through WXLoginPlugin.
        wxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkProtocol.isChecked()){
                    Toast.makeText(activity,
                            ResourceUtils.getString(activity, "R.string.ug_protocol_toast"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoading();
                WXLoginPlugin.getInstance().login(activity, new IWXLoginListener() {
                    @Override
                    public void onWXLoginSuccess(UUser user) {
                        hideLoading();
                        if(flowCallback != null){
                            flowCallback.onSocialLoginSuccess(user);
                        }
                    }

                    @Override
                    public void onWXLoginFailed(String msg) {
                        hideLoading();
                        if(flowCallback != null){
                            flowCallback.onSocialLoginFailed();
                        }
                    }

                    @Override
                    public void onWXLoginCanceled() {
                        hideLoading();
                        if(flowCallback != null){
                            flowCallback.onSocialLoginFailed();
                        }
                    }
                });
            }
        });

        // Same flow as the QQ entry, through TapLoginPlugin.
        tapLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkProtocol.isChecked()){
                    Toast.makeText(activity,
                            ResourceUtils.getString(activity, "R.string.ug_protocol_toast"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoading();
                TapLoginPlugin.getInstance().login(activity, new ITapLoginListener() {
                    @Override
                    public void onTapLoginSuccess(UUser user) {
                        hideLoading();
                        if(flowCallback != null){
                            flowCallback.onSocialLoginSuccess(user);
                        }
                    }

                    @Override
                    public void onTapLoginFailed(String msg) {
                        hideLoading();
                        if(flowCallback != null){
                            flowCallback.onSocialLoginFailed();
                        }
                    }

                    @Override
                    public void onTapLoginCanceled() {
                        hideLoading();
                        if(flowCallback != null){
                            flowCallback.onSocialLoginFailed();
                        }
                    }
                });
            }
        });

        // Registers an account tied to the device ID from DeviceUtils. On success the new user's
        // quick name is set to its own name before the host sees it; on failure the server message
        // is shown as a toast.
        autoRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkProtocol.isChecked()){
                    Toast.makeText(activity,
                            ResourceUtils.getString(activity, "R.string.ug_protocol_toast"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoading();
                UserApi.registerWithAuto(DeviceUtils.getDeviceID(activity), new IApiListener<UUser>() {
                    @Override
                    public void onSuccess(final UUser data) {
                        Log.d("XSDK", "sdk register with auto success");
                        // UserApi results are posted to the UI thread before any view, toast or
                        // host callback is touched.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                data.setQuickName(data.getName());
                                ResourceUtils.showTip(activity, "R.string.ug_register_suc");
                                if(flowCallback != null){
                                    flowCallback.onAutoRegisterSuccess(data);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, final String msg) {
                        Log.e("XSDK", "sdk register with auto failed. code:" + code + ";msg:" + msg);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });


        // The register link and the goto-register row both lead to the same host callback.
        userRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback != null){
                    flowCallback.onPhoneLoginGotoRegister();
                }
            }
        });


        gotoRegisterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback != null){
                    flowCallback.onPhoneLoginGotoRegister();
                }
            }
        });

        // Password-login link, visible only in phone mode when the normal login type is open.
        passwordLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback != null){
                    flowCallback.onPhoneLoginGotoOtherLogin();
                }
            }
        });

        // Forgot-password link; it only notifies the host.
        forgetPasswordTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback != null){
                    flowCallback.onPhoneLoginGotoFindPassword();
                }
            }
        });
        return view;
    }

    /**
     * Writes the stored phoneNum back into the field on every resume. A number set before the view
     * existed therefore appears, and any edit made in the field is replaced by that number when
     * the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(phoneNum)){
            setPhoneNum(phoneNum);
        }
    }

    /**
     * This registers the 60-second guard that the login button checks for the number the code went
     * to. It is called only after a send succeeds, so a failed send can be retried at once. Both listener bodies are empty
     * because only the task's existence matters, not its ticks or its end.
     */
    private void appendTimeDelay(){
        //记录验证码已发送，60秒内不再重复发送
        GlobalTimer.getInstance().delayRun("phone_sms_code", 60, new GlobalTimer.TTimerListener() {
            @Override
            public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {

            }

            @Override
            public void onTimeOver() {

            }
        });
    }

    /**
     * Requests a code for the given number through UserApi. The 60-second guard and
     * smsCodePhoneNum are set only when the request succeeds.
     */
    private void doSendSMSCode(String phone){
        showLoading();
        UserApi.sendSMSCode(0, phone, new IApiListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                Log.d("XSDK", "sdk sms code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The guard and smsCodePhoneNum are set together, before the host is told
                        // to continue, because the login button needs both to skip a resend on a
                        // later tap.
                        appendTimeDelay();
                        smsCodePhoneNum = phone;
                        ResourceUtils.showTip(activity,
                                "R.string.ug_code_sent");

                        if(flowCallback != null){
                            flowCallback.onPhoneLoginContinue(txtPhoneNum.getText().toString());
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "sms code send failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A failed send sets no guard, so the next tap on the button sends again.
                        // The server message is shown as a toast.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Logs in with the typed credentials and the device ID. On success the returned user's quick
     * name is set to the name that was typed, and only then is onUserPasswordLoginSuccess called.
     */
    private void doUserPasswordLogin(final String userName, String password){
        showLoading();
        UserApi.login(userName, password, DeviceUtils.getDeviceID(activity), new IApiListener<UUser>() {
            @Override
            public void onSuccess(final UUser user) {
                Log.d("XSDK", "sdk login success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        user.setQuickName(userName);
                        ResourceUtils.showTip(activity, "R.string.ug_login_suc");

                        if(flowCallback != null){
                            flowCallback.onUserPasswordLoginSuccess(user);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "sdk login failed. code:" + code + ";msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // On failure the fields stay as they are, so the user can retry; the
                        // server message is shown as a toast.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Every exit from this screen goes through one of these methods; the fragment itself never
     * switches screens.
     */
    public interface IPhoneLoginFlowCallback {
        /**
         * Fired by the SMS icon after the protocol check.
         */
        void onGotoPhoneSmsLogin();
        /**
         * Fired by the one-login text and by the local-phone icon.
         */
        void onGotoOneLogin();
        /**
         * Receives the auto-registered user, whose quick name has been set to its own name.
         */
        void onAutoRegisterSuccess(UUser user);
        /**
         * Receives the logged-in user, whose quick name is the username that was typed.
         */
        void onUserPasswordLoginSuccess(UUser user);
        /**
         * Receives the user returned by the QQ, WeChat or Tap plugin.
         */
        void onSocialLoginSuccess(UUser user);
        /**
         * Fired for both failure and cancel of QQ, WeChat and Tap login, with no reason given.
         */
        void onSocialLoginFailed();
        /**
         * Gets the number from the phone field, either right after a code was sent or when a code
         * for that same number is still within its guard.
         */
        void onPhoneLoginContinue(String phoneNum);
        /**
         * Fired by the register link and by the goto-register row.
         */
        void onPhoneLoginGotoRegister();
        /**
         * Fired by the password-login link.
         */
        void onPhoneLoginGotoOtherLogin();
        /**
         * Fired by the forgot-password link.
         */
        void onPhoneLoginGotoFindPassword();
        /**
         * Fired by the back button, which is visible only after setHideBack(false).
         */
        void onPhoneLoginBack();
    }

}
