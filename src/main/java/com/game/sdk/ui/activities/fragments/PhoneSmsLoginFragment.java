/*
 * Login page with phone and SMS code fields. Send requests a login code and, once the server
 * confirms, starts a 60 s countdown on the send control. The countdown uses a key shared with the
 * other login code pages, and onResume restores it. Login only checks that both fields are filled
 * and hands the pair to the flow, which performs the login; Back also leaves through the flow.
 * Server replies are moved to the UI thread before they touch views.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

/**
 * 手机号短信登录
 * Phone number and SMS code on one page. The code is sent here; the login itself is done by the
 * flow callback (onPhoneSmsLoginContinue).
 */
public class PhoneSmsLoginFragment extends BaseFragment {

    /**
     * The same key as the phone login and SMS code pages: one login code per 60 s.
     */
    private static final String TIMER_KEY = "phone_sms_code";

    /**
     * onFromPhoneSmsLoginBack serves the back control. onPhoneSmsLoginContinue receives both
     * fields as typed, checked only by checkEmpty.
     */
    public interface IPhoneSmsLoginFlowCallback {
        void onFromPhoneSmsLoginBack();
        void onPhoneSmsLoginContinue(String phoneNum, String smsCode);
    }

    private IPhoneSmsLoginFlowCallback flowCallback;
    private ExtendEditText txtPhoneNum;
    private ExtendEditText txtSmsCode;
    /**
     * Kept as a field so that the countdown callbacks and onResume update the same send control.
     */
    private TextView btnSend;

    public void setFlowCallback(IPhoneSmsLoginFlowCallback callback) {
        flowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_phone_sms_login_view"),
                container, false);

        txtPhoneNum = (ExtendEditText) ResourceUtils.getViewByParent(view, "R.id.ug_sms_login_phone_num");
        txtSmsCode = (ExtendEditText) ResourceUtils.getViewByParent(view, "R.id.ug_sms_login_code");

        LinearLayout btnBack = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_btn_back");
        btnBack.setClickable(true);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onFromPhoneSmsLoginBack();
                }
            }
        });

        btnSend = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_sms_login_send");
        btnSend.setClickable(true);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No code is requested for an empty number. While a countdown runs, the control is
                // disabled, so this handler is not reached.
                if (UGActivityHelper.checkEmpty(activity, txtPhoneNum, "R.string.ug_phone_empty")) {
                    return;
                }
                doSendSMSCode(txtPhoneNum.getText().toString());
            }
        });

        Button btnLogin = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_sms_login_ok");
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UGActivityHelper.checkEmpty(activity, txtPhoneNum, "R.string.ug_phone_empty")) {
                    return;
                }
                // Both checks run before the flow gets anything, so the flow receives two strings
                // that checkEmpty did not reject.
                if (UGActivityHelper.checkEmpty(activity, txtSmsCode, "R.string.ug_input_phone_code")) {
                    return;
                }
                // Without a flow callback the button does nothing after the checks.
                if (flowCallback != null) {
                    flowCallback.onPhoneSmsLoginContinue(txtPhoneNum.getText().toString(),
                            txtSmsCode.getText().toString());
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Because the key is shared, a code sent on another login code page within the last 60 s
        // also shows here as a running countdown with the send control disabled.
        resumeCodeCountdown(btnSend, TIMER_KEY);
        super.onResume();
    }

    private void doSendSMSCode(String phone) {
        showLoading();
        // 0: the login code, as on the phone login page.
        UserApi.sendSMSCode(0, phone, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("XSDK", "sdk sms code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Started only on success, so a failed request leaves the control enabled.
                        // After 60 s the control shows the resend text.
                        startCodeCountdown(btnSend, TIMER_KEY, 60);
                        ResourceUtils.showTip(activity, "R.string.ug_code_sent");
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
                        // The control stays enabled because no countdown was started, so the user
                        // can send again at once.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
