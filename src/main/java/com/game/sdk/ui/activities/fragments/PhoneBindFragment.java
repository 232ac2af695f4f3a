/*
 * Page with phone number and SMS code fields that binds the number to the user currently held by
 * LoginManager. Send asks the server for a code, and only on success starts a 60 s countdown under
 * TIMER_KEY through BaseFragment; onResume picks up a countdown that is still running. Bind sends
 * the uid, phone and code, and on success clears the user's needBind flag and tells the flow,
 * while skip reports cancel. Server replies can arrive off the UI thread, so every result goes
 * through runOnUiThread before it touches views or the loading indicator.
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
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

/**
 * 手机号绑定页面
 * Binds a phone number to the user who has just logged in. Binding does not gate login: success
 * and skip both go on through the flow callback.
 */
public class PhoneBindFragment extends BaseFragment {

    /**
     * Countdown key of the bind code. It is not the login key "phone_sms_code", so the two
     * guards do not block each other.
     */
    private static final String TIMER_KEY = "phone_bind_sms_code";

    /**
     * The flow leaves the page through these calls: onPhoneBindSuccess after the server accepted
     * the binding, and onPhoneBindCancel from the skip control. A failed bind calls neither, so
     * the page stays open with a toast.
     */
    public interface IPhoneBindFlowCallback {
        void onPhoneBindSuccess();
        void onPhoneBindCancel();
    }

    /**
     * While this is null, skip does nothing and a successful bind only clears the flag and shows
     * its tip, so the page stays.
     */
    private IPhoneBindFlowCallback flowCallback;
    private ExtendEditText txtPhoneNum;
    private ExtendEditText txtSmsCode;
    /**
     * Kept as a field because onResume and the send reply both drive the countdown on this same
     * view.
     */
    private TextView btnSend;

    public void setFlowCallback(IPhoneBindFlowCallback callback) {
        flowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_phone_bind_view"),
                container, false);

        txtPhoneNum = (ExtendEditText) ResourceUtils.getViewByParent(view, "R.id.ug_bind_phone_num");
        txtSmsCode = (ExtendEditText) ResourceUtils.getViewByParent(view, "R.id.ug_bind_sms_code");

        btnSend = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_bind_send_code");
        btnSend.setClickable(true);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkEmpty reports the field empty, no code request is sent. Otherwise the
                // number goes out as typed.
                if (UGActivityHelper.checkEmpty(activity, txtPhoneNum, "R.string.ug_phone_empty")) {
                    return;
                }
                doSendSMSCode(txtPhoneNum.getText().toString());
            }
        });

        Button btnBind = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_bind_ok");
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UGActivityHelper.checkEmpty(activity, txtPhoneNum, "R.string.ug_phone_empty")) {
                    return;
                }
                // The fields are checked in order, so an empty number is reported before an empty
                // code.
                if (UGActivityHelper.checkEmpty(activity, txtSmsCode, "R.string.ug_code_empty")) {
                    return;
                }
                doBind(txtPhoneNum.getText().toString(), txtSmsCode.getText().toString());
            }
        });

        // 跳过绑定
        LinearLayout btnSkip = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_btn_close");
        btnSkip.setClickable(true);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping leaves needBind unchanged on the user.
                if (flowCallback != null) {
                    flowCallback.onPhoneBindCancel();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so a countdown started before the page was rebuilt shows its
        // remaining seconds and keeps the send control disabled. With no task under TIMER_KEY
        // nothing changes.
        resumeCodeCountdown(btnSend, TIMER_KEY);
        super.onResume();
    }

    /**
     * The number to bind must not belong to an account yet, so the code is sent with the
     * "number not in use" type.
     */
    private void doSendSMSCode(String phone) {
        showLoading();
        UserApi.sendCodeForNoneExistsPhoneNum(phone, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("XSDK", "sdk bind sms code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The countdown starts only after the server confirmed the send, so a
                        // failed request leaves the control enabled for another try.
                        startCodeCountdown(btnSend, TIMER_KEY, 60);
                        ResourceUtils.showTip(activity, "R.string.ug_code_sent");
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "bind sms code send failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // msg comes from the failed reply and is shown unchanged.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void doBind(String phone, String code) {
        // The uid is taken from the user held at click time, and that same object receives the
        // needBind change when the bind succeeds.
        final UUser user = LoginManager.getInstance().getCurrLoginUser();
        // The user is set before this page is pushed; without one there is nothing to bind to.
        if (user == null) {
            Log.e("XSDK", "phone bind failed. user is not exists. not login ?");
            return;
        }

        showLoading();
        UserApi.bind(user.getUid(), phone, code, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("XSDK", "sdk phone bind success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The flag is cleared on the local user object only after the server
                        // accepted the binding, so code that reads needBind from this user sees it
                        // as bound without another request.
                        user.setNeedBind(false);
                        ResourceUtils.showTip(activity, "R.string.ug_phone_bind_suc");
                        if (flowCallback != null) {
                            flowCallback.onPhoneBindSuccess();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "sdk phone bind failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Both fields keep their text and the countdown keeps running, so the user
                        // can correct the code and press bind again.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
