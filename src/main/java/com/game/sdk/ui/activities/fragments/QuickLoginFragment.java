/*
 * Shows the most recently used account as a one-tap login screen and passes every outcome to an
 * IQuickLoginFlowCallback set through setFlowCallback. onCreateView binds the views and wires
 * three click targets. It then fills the screen from AccountStore's last account through
 * updateAccount, which also sets lastAccount, the state that the click handlers and doAutoLogin
 * share. The account row opens a UserListDialog whose listener can swap or drop the shown account,
 * and the login button sends lastAccount's type, uid and token to UserApi.autoLogin. Call
 * setFlowCallback before the user clicks, because every callback site silently skips when it is
 * null.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.store.AccountStore;
import com.game.sdk.store.AccountStore.UserAccountItem;
import com.game.sdk.ui.activities.dialog.UserListDialog;
import com.game.sdk.ui.activities.dialog.UserListDialog.UserAccountChangedListener;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.TimeUtils;
import com.game.sdk.utils.DeviceUtils;

public class QuickLoginFragment extends BaseFragment
{
    public void setFlowCallback(IQuickLoginFlowCallback callback)
    {
        flowCallback = callback;
    }

    private TextView txtCurrSelected;
    private TextView txtLoginedTime;
    private ImageView imgQuickLogin;
    private Button btnLogin;

    private IQuickLoginFlowCallback flowCallback;
    /**
     * Account shown on screen and used by doAutoLogin. It is replaced by updateAccount and by
     * onAccountRemoved, and it is null when the store has no last account.
     */
    private UserAccountItem lastAccount;
    /**
     * Kept so onAccountRemoved can close the dialog that reported the removal. It is set only once
     * the account row has been clicked.
     */
    private UserListDialog userListDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // 获取view布局
        View myView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_quick_login_view"),
                        container, false);

        // 账号、登录时间与登录方式图标
        txtCurrSelected = (TextView) ResourceUtils.getViewByParent(myView, "R.id.ug_selected_account");
        txtLoginedTime = (TextView) ResourceUtils.getViewByParent(myView, "R.id.ug_last_time");
        imgQuickLogin = (ImageView) ResourceUtils.getViewByParent(myView, "R.id.ug_quick_login_img");
        LinearLayout btnSwapLogin = (LinearLayout) ResourceUtils.getViewByParent(myView, "R.id.btn_curr_account");
        btnSwapLogin.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Each click opens a new dialog and overwrites this reference, so only the
                        // latest dialog can be closed from onAccountRemoved.
                        userListDialog =
                                UserListDialog.show(activity,
                                        new UserAccountChangedListener()
                                        {

                                            @Override
                                            public void onAccountChanged(
                                                    UserAccountItem selectedAccount)
                                            {
                                                updateAccount(selectedAccount);
                                            }

                                            @Override
                                            public void onAccountRemoved(UserAccountItem removed)
                                            {
                                                // Only removing the account on screen matters here;
                                                // removing any other saved account leaves the screen
                                                // unchanged.
                                                if (removed.getUid()
                                                        .equals(lastAccount.getUid()))
                                                {
                                                    // Asks the store again, after the removal, which
                                                    // account is now the last one.
                                                    lastAccount = AccountStore.getInstance()
                                                            .getLastAccount();
                                                    // With no account left there is nothing to
                                                    // quick-login with. The dialog is closed and the
                                                    // flow goes to the login screen with false, unlike
                                                    // the true sent by the other-login link.
                                                    if (lastAccount == null)
                                                    {
                                                        if (userListDialog != null)
                                                        {
                                                            userListDialog.closeSelf();
                                                        }
                                                        if (flowCallback != null)
                                                        {
                                                            flowCallback
                                                                    .onQuickLoginGotoLogin(false);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // Reads the last account from the store a second
                                                        // time instead of reusing the value just read;
                                                        // updateAccount then sets lastAccount again.
                                                        updateAccount(AccountStore.getInstance()
                                                                .getLastAccount());
                                                    }

                                                }
                                            }
                                        });
                    }
                });

        TextView otherLogin = (TextView) ResourceUtils.getViewByParent(myView, "R.id.ug_other_login");
        otherLogin.setClickable(true);
        otherLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (flowCallback != null)
                {
                    flowCallback.onQuickLoginGotoLogin(true); // 切换账号
                }
            }
        });
        btnLogin = (Button) ResourceUtils.getViewByParent(myView, "R.id.ug_login_ok");
        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses whatever lastAccount holds at click time, including a choice just made in
                // the dialog.
                doAutoLogin();
            }
        });

        // Fills the screen once at creation. A null last account leaves both text fields empty
        // through updateAccount's else branch.
        updateAccount(AccountStore.getInstance().getLastAccount());
        return myView;
    }

    /**
     * Stores item as lastAccount first, so the rest of the fragment uses the same account that is
     * displayed. It then picks the icon and name text by login type and formats the last-login
     * time into the R.string.ug_last_login_time template.
     */
    private void updateAccount(UserAccountItem item)
    {
        lastAccount = item;
        if (lastAccount != null)
        {
            // Any login type without its own case, such as 1 or 3, falls to the default branch and
            // gets the ordinary-account icon.
            switch (item.getLoginType())
            {
                case 2: // 手机快速登录
                    imgQuickLogin.setImageResource(
                            ResourceUtils.getResourceID(activity, "R.drawable.ug_common_iphone"));
                    // Only the phone type masks its name through GUtils.maskPhone. The other types
                    // show the name as stored.
                    String phone = lastAccount.getName();
                    txtCurrSelected.setText(GUtils.maskPhone(phone));
                    break;
                case 8: // QQ快速登录
                    imgQuickLogin.setImageResource(
                            ResourceUtils.getResourceID(activity, "R.drawable.ug_login_qq"));
                    txtCurrSelected.setText(lastAccount.getName());
                    break;
                case 4: // 微信快速登录
                    imgQuickLogin.setImageResource(
                            ResourceUtils.getResourceID(activity, "R.drawable.ug_login_wx"));
                    txtCurrSelected.setText(lastAccount.getName());
                    break;
                case 6: // taptap快速登录
                    imgQuickLogin
                            .setImageResource(
                                    ResourceUtils.getResourceID(activity, "R.drawable.ug_login_tap"));
                    txtCurrSelected.setText(lastAccount.getName());
                    break;
                default: // 普通帐号登录
                    imgQuickLogin.setImageResource(
                            ResourceUtils.getResourceID(activity, "R.drawable.ug_login_user"));
                    txtCurrSelected.setText(lastAccount.getName());
            }
            // String.format fills the template's placeholder with the relative time that TimeUtils
            // builds from the stored last-login time.
            txtLoginedTime.setText(String.format(
                    ResourceUtils.getString(activity, "R.string.ug_last_login_time"),
                    TimeUtils.formatLastTime(activity, item.getLastLoginTime())));
        }
        else
        {
            // Clears both texts but leaves the previous icon in place.
            txtCurrSelected.setText("");
            txtLoginedTime.setText("");
        }
    }

    // 自动登录
    private void doAutoLogin()
    {
        // A login type of 0 or less is handled like a missing account: no request is made and the
        // user is sent to the normal login page instead.
        if (lastAccount != null && lastAccount.getLoginType() > 0)
        {
            // The loading view is shown before the request, and each listener path hides it again.
            showLoading();
            UserApi.autoLogin(lastAccount.getLoginType(), lastAccount.getUid(),
                    lastAccount.getToken(),
                    DeviceUtils.getDeviceID(activity),
                    new IApiListener<UUser>()
                    {
                        @Override
                        public void onSuccess(final UUser data)
                        {
                            // The result is moved to the UI thread, because Android requires view
                            // changes to happen there.
                            ResourceUtils.runOnUIThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    hideLoading();
                                    // Copies the displayed account name onto the returned user
                                    // before passing it on. The name is read from lastAccount at
                                    // callback time.
                                    data.setQuickName(lastAccount.getName());
                                    if (flowCallback != null)
                                    {
                                        flowCallback.onQuickLoginSuccess(data);
                                    }
                                }
                            });
                        }
    
                        @Override
                        public void onFailed(int statusCode, final String errorContent)
                        {
                            Log.d("XSDK", "auto login code send failed. code:"
                                    + statusCode + "; msg:"
                                    + errorContent);
                            ResourceUtils.runOnUIThread(new Runnable()
                            {
    
                                @Override
                                public void run()
                                {
                                    hideLoading();
                                    ResourceUtils.showTip(activity, "R.string.ug_auto_login_failed");
                                    if (flowCallback != null)
                                    {
                                        // On failure the account is handed over so the normal
                                        // login page can be prefilled with it.
                                        flowCallback.onQuickLoginGotoLoginWithFillAccount(lastAccount);
                                        // 切换到普通登录页面
                                    }
                                }
                            });
                        }
                    });

        }
        else
        {
            Log.e("XSDK", "the lastAccount is null. can not login");
            ResourceUtils.showTip(activity, "R.string.ug_auto_login_failed");
            if (flowCallback != null)
            {
                // On this path lastAccount may be null, in which case the callback receives null
                // as the account to prefill.
                flowCallback.onQuickLoginGotoLoginWithFillAccount(lastAccount);
                // 切换到普通登录页面
            }
        }
    }

    /**
     * Implemented by the host to move between pages. Success carries the logged-in user.
     * onQuickLoginGotoLogin's flag is true from the other-login link and false when the last
     * account was removed. The fill-account variant receives the account to prefill after a failed
     * or impossible auto-login.
     */
    public interface IQuickLoginFlowCallback
    {
        void onQuickLoginSuccess(UUser user);

        void onQuickLoginGotoLogin(boolean isSwapLogin);

        void onQuickLoginGotoLoginWithFillAccount(UserAccountItem item);
    }

}
