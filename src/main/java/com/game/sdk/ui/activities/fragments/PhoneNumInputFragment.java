/*
 * First page of the password reset: it takes a phone number, asks the server for a reset code, and
 * passes the number on through the flow callback. Instead of a visible countdown, a silent
 * GlobalTimer task per number marks that number's code as sent for 60 s. While that task runs,
 * Next skips the request and continues at once, so going back to this page and forward again does
 * not send a second code. Server replies are moved to the UI thread before they touch the loading
 * indicator or the flow.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

/**
 * 找回密码：输入手机号
 * Step 1 of the password reset by phone. The reset code is sent from here (the next page has no
 * send control), then the number goes on through onPhoneNumContinue.
 */
public class PhoneNumInputFragment extends BaseFragment {

    /**
     * validType of the reset code: login sends 0 and "number not in use" 2; the reset is for a
     * number that already has an account.
     */
    private static final int VALID_TYPE_RESET = 1;

    /**
     * The 60 s guard is kept per number, so a different number typed within the guard still gets
     * its own code.
     */
    private static final String TIMER_KEY_PREFIX = "find_pwd_sms_code_";

    /**
     * onPhoneNumBack comes from the back control. onPhoneNumContinue carries the number as typed,
     * either right after a code was sent or while that number's guard is still running.
     */
    public interface IFindPasswordFlowCallback {
        void onPhoneNumBack();
        void onPhoneNumContinue(String phone);
    }

    private IFindPasswordFlowCallback flowCallback;
    private ExtendEditText txtPhoneNum;

    public void setFlowCallback(IFindPasswordFlowCallback callback) {
        flowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_find_pwd_phone_view"),
                container, false);

        txtPhoneNum = (ExtendEditText) ResourceUtils.getViewByParent(view, "R.id.ug_find_pwd_phone_num");

        LinearLayout btnBack = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_btn_back");
        btnBack.setClickable(true);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPhoneNumBack();
                }
            }
        });

        Button btnNext = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_find_pwd_next");
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UGActivityHelper.checkEmpty(activity, txtPhoneNum, "R.string.ug_phone_empty")) {
                    return;
                }
                String phone = txtPhoneNum.getText().toString();
                // Example: a number whose code was sent 20 s ago still has a task, so no request
                // is made and the page goes on. A number never sent, or sent more than 60 s ago,
                // has no task, so a code is requested.
                if (GlobalTimer.getInstance().getTask(TIMER_KEY_PREFIX + phone) == null) {
                    doSendSMSCode(phone);
                } else {
                    // The code for this number was sent less than 60 s ago: go straight on.
                    if (flowCallback != null) {
                        flowCallback.onPhoneNumContinue(phone);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Registers a 60 s task under the number's key only to mark its code as sent, and both
     * listener methods are empty because this page shows no countdown. It is called only after a
     * successful send, so a failed request leaves the number free for another try.
     */
    private void appendTimeDelay(String phone) {
        GlobalTimer.getInstance().delayRun(TIMER_KEY_PREFIX + phone, 60, new GlobalTimer.TTimerListener() {
            @Override
            public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {

            }

            @Override
            public void onTimeOver() {

            }
        });
    }

    /**
     * phone is final so the reply handlers start the guard for, and pass on, the same number that
     * was sent, even if the field changes while the request runs.
     */
    private void doSendSMSCode(final String phone) {
        showLoading();
        UserApi.sendSMSCode(VALID_TYPE_RESET, phone, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("XSDK", "sdk reset password sms code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The guard is registered before the flow continues, so coming back to
                        // this page within 60 s finds the task.
                        appendTimeDelay(phone);
                        ResourceUtils.showTip(activity, "R.string.ug_code_sent");
                        if (flowCallback != null) {
                            flowCallback.onPhoneNumContinue(phone);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "reset password sms code send failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // On failure no guard is started and the flow does not continue, so the
                        // user stays on this page.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
