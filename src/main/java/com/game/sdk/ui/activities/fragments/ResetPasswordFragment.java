/*
 * Lets a user set a new password with an SMS code, for a phone number given beforehand through
 * setPhoneNum. onCreateView wires a show/hide toggle for the password field, an OK button that
 * validates the inputs and calls doReset, and a back button. doReset sends the phone number, code
 * and password to UserApi.resetPassword. Results and navigation go to an
 * IResetPasswordFlowCallback, and on failure the page stays open and shows the error.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

public class ResetPasswordFragment extends BaseFragment
{
    public void setFlowCallback(IResetPasswordFlowCallback callback)
    {
        flowCallback = callback;
    }

    /**
     * Call this before the OK button is used. doReset sends whatever value is stored here, and
     * nothing checks it.
     */
    public void setPhoneNum(String phoneNum)
    {
        this.phoneNum = phoneNum;
    }


    /**
     * Toggle state for the password field. It starts false, so the first tap reveals the text and
     * shows the open-eye image.
     */
    private boolean passwordVisible = false;
    private String phoneNum;
    private IResetPasswordFlowCallback flowCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // 获取view布局
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_find_pwd_reset_view"),
                container, false);
        final ExtendEditText txtCode = (ExtendEditText) ResourceUtils.getViewByParent(view, "R.id.ug_sms_code");
        final ExtendEditText txtPassword = (ExtendEditText) ResourceUtils.getViewByParent(view, "R.id.ug_new_password");
        final Button btnOK = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_reset_ok");
        LinearLayout btnBack = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_btn_back");
        btnBack.setClickable(true);
        LinearLayout passwordSwitch = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_password_switch");
        passwordSwitch.setClickable(true);
        final ImageView passwordEye = (ImageView) ResourceUtils.getViewByParent(view,
                "R.id.ug_password_switch_img");
        passwordSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is flipped first, so the helper and the image both reflect the new
                // state.
                passwordVisible = !passwordVisible;
                UGActivityHelper.switchPasswordVisibility(txtPassword, passwordVisible);
                if (passwordVisible)
                {
                    passwordEye.setImageResource(ResourceUtils.getResourceID(v.getContext(),
                            "R.drawable.ug_password_show"));
                }
                else
                {
                    passwordEye.setImageResource(ResourceUtils.getResourceID(v.getContext(),
                            "R.drawable.ug_password_hidden"));
                }
            }
        });
        // 确定按钮
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in the order code, password, then length. The first failure ends the
                // click with its own message.
                if (UGActivityHelper.checkEmpty(activity, txtCode, "R.string.ug_code_empty"))
                {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_empty"))
                {
                    return;
                }
                // Accepts 6 to 20 characters inclusive: a 5-character password is rejected, 6 and
                // 20 pass, and 21 is rejected. The code field has no length check.
                if (txtPassword.getText().toString().length() < 6
                        || txtPassword.getText().toString().length() > 20)
                {
                    Toast.makeText(activity,
                            ResourceUtils.getString(activity, "R.string.ug_password_length_error"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = txtCode.getText().toString();
                String password = txtPassword.getText().toString();
                // Code and password are sent as typed, without trimming.
                doReset(code, password);
            }
        });
        // 返回按钮
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (flowCallback != null)
                {
                    flowCallback.onResetPasswordBack();
                }
            }
        });

        return view;
    }

    private void doReset(String code, String password)
    {
        showLoading();
        // Uses the raw IApiListener type, so the success data arrives as a plain Object and is
        // never read.
        UserApi.resetPassword(phoneNum, code, password,
                new IApiListener()
                {
                    @Override
                    public void onSuccess(Object data)
                    {
                        Log.d("XSDK", "sdk reset password success");
                        // Both outcomes move to the UI thread before hiding the loading view and
                        // showing messages, because Android requires view changes to happen there.
                        activity.runOnUiThread(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        hideLoading();
                                        ResourceUtils.showTip(activity, "R.string.ug_reset_password_suc");
                                        if (flowCallback != null)
                                        {
                                            // Only success leaves the page through the callback.
                                            // On failure the entered code and password stay on
                                            // screen for another try.
                                            flowCallback.onResetPasswordSuccess();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailed(int statusCode, final String errorContent)
                    {
                        Log.e("XSDK", "sdk reset password failed. code:" + statusCode + ";msg:"
                                + errorContent);
                        activity.runOnUiThread(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        hideLoading();
                                        Toast.makeText(activity, errorContent, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });

                    }
                });
    }

    /**
     * Implemented by the host: onResetPasswordSuccess runs after the reset request succeeds, and
     * onResetPasswordBack runs from the back button.
     */
    public interface IResetPasswordFlowCallback
    {
        void onResetPasswordSuccess();

        void onResetPasswordBack();
    }

}
