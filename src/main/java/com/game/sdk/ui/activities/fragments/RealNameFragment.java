/*
 * Collects a real name and an ID card number, sends them with the current login user's uid to
 * UserApi.verifyIDCard, and reports the result through an IRealNameFlowCallback. onCreateView
 * wires the OK button to empty-field checks and then doVerify. It shows a close button only when
 * GlobalConfig's ID-card type is 2. Both success paths update the shared user from LoginManager
 * before calling onRealNameCheckSuccess, so the host already sees the updated user.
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
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.AgeUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

public class RealNameFragment extends BaseFragment
{
    private IRealNameFlowCallback flowCallback;

    public void setFlowCallback(IRealNameFlowCallback callback)
    {
        flowCallback = callback;
    }

    private ExtendEditText txtName;
    private ExtendEditText txtIDCard;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // 获取view布局
        view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_real_name_view"), container,
                false);
        txtName = (ExtendEditText) ResourceUtils.getViewByParent(view, "R.id.ug_real_name");
        txtIDCard = (ExtendEditText) ResourceUtils.getViewByParent(view, "R.id.ug_real_name_card");
        Button btnOK = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_real_name_ok");
        btnOK.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The name is checked before the ID card, so when both are empty only the name
                // message appears and the click stops there.
                if (UGActivityHelper.checkEmpty(activity, txtName, "R.string.ug_real_name_empty"))
                {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtIDCard, "R.string.ug_id_card_empty"))
                {
                    return;
                }
                // Both values are passed on exactly as typed, with no trimming or format check
                // here.
                String idCard = txtIDCard.getText().toString();
                String name = txtName.getText().toString();
                doVerify(idCard, name);
            }
        });
        LinearLayout btnClose = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_btn_close");
        btnClose.setClickable(true);
        int idCardType = GlobalConfig.getInstance().getIDCardType();
        // 类型2时允许关闭实名认证
        if (idCardType == 2)
        {
            btnClose.setVisibility(View.VISIBLE);
        }
        else
        {
            btnClose.setVisibility(View.GONE);
        }
        // The listener is attached whatever the type is, but users can reach the button only while
        // it is visible.
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (flowCallback != null)
                {
                    // Closing treats the user as a verified adult: the real-name flag is cleared,
                    // the age is set to 18, and success is reported with isLimited false. Nothing
                    // happens at all when no callback is set.
                    UUser user = LoginManager.getInstance().getCurrLoginUser();
                    user.setNeedRealName(false);
                    user.setAge(18);
                    flowCallback.onRealNameCheckSuccess(false);
                }
            }
        });
        return view;
    }

    private void doVerify(final String idCard, final String realName)
    {
        // The loading view stays up until one of the listener paths hides it on the UI thread.
        showLoading();
        String uid = LoginManager.getInstance().getCurrLoginUser().getUid();
        UserApi.verifyIDCard(uid, idCard, realName, new IApiListener<Boolean>()
        {
            @Override
            public void onSuccess(final Boolean isLimited)
            {
                Log.d("XSDK", "sdk verify id card success");
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_verify_id_card_suc");
                        UUser user = LoginManager.getInstance().getCurrLoginUser();
                        user.setNeedRealName(false);
                        // The age comes from the ID number the user typed, not from the server
                        // response. The server's isLimited value is passed on unchanged.
                        user.setAge(AgeUtils.getAgeByIDNumber(idCard));
                        if (flowCallback != null)
                        {
                            flowCallback.onRealNameCheckSuccess(isLimited);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int statusCode, final String errorContent)
            {
                Log.e("XSDK", "sdk verify id card failed. code:" + statusCode + ";msg:"
                        + errorContent);
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideLoading();
                        // On failure the server's error text is shown and the page stays open with
                        // no callback, so the user can correct the input and retry.
                        Toast.makeText(activity, errorContent, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    /**
     * The flag of onRealNameCheckSuccess is the server's limit result, or false when the user
     * closes the page.
     */
    public interface IRealNameFlowCallback
    {
        void onRealNameCheckSuccess(boolean isLimited);

        void onRealNameCheckCancel();
    }

}
