/*
 * Runs password recovery as a stack of fragments, with this activity as the flow callback of each.
 * The first page chooses between phone recovery and a help page. Phone recovery passes the entered
 * number to the reset page. Back actions pop the stack. Reset success and cancel both open
 * LoginActivity with request code 8000 and finish this activity, and cancel adds extras that steer
 * which login page appears first.
 */
package com.game.sdk.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.ui.activities.fragments.FindPasswordSelectFragment;
import com.game.sdk.ui.activities.fragments.PhoneNumInputFragment;
import com.game.sdk.ui.activities.fragments.ResetPasswordFragment;
import com.game.sdk.ui.activities.fragments.UserHelpFragment;
import com.game.sdk.ui.base.BaseFragmentActivity;
import com.game.sdk.ui.utils.UGActivityHelper;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseFragmentActivity implements
        FindPasswordSelectFragment.IFindPasswordSelectFlowCallback,
        PhoneNumInputFragment.IFindPasswordFlowCallback,
        ResetPasswordFragment.IResetPasswordFlowCallback,
        UserHelpFragment.IUserHelpFlowCallback
{
    private FindPasswordSelectFragment selectFragment;
    private PhoneNumInputFragment phoneNumInputFragment;
    private ResetPasswordFragment resetPasswordFragment;

    private UserHelpFragment helpFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (GlobalConfig.getInstance().isOrientationLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onCreate(savedInstanceState);

        // All four fields are filled on every create, including after a restore, because the
        // callbacks below push these instances.
        selectFragment = findOrCreateFragment(FindPasswordSelectFragment.class);
        phoneNumInputFragment = findOrCreateFragment(PhoneNumInputFragment.class);
        resetPasswordFragment = findOrCreateFragment(ResetPasswordFragment.class);
        helpFragment = findOrCreateFragment(UserHelpFragment.class);

        // After a restore the fragment manager brings back its own back stack, so pushing the
        // first page again would stack a duplicate.
        if (savedInstanceState == null) {
            push(selectFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs for each fragment as it attaches, including fragments recreated after a restore, so
        // the callback is wired to the current activity instance.
        if (fragment instanceof FindPasswordSelectFragment) {
            ((FindPasswordSelectFragment)fragment).setFlowCallback(this);
        } else if (fragment instanceof PhoneNumInputFragment) {
            ((PhoneNumInputFragment)fragment).setFlowCallback(this);
        } else if (fragment instanceof ResetPasswordFragment) {
            ((ResetPasswordFragment)fragment).setFlowCallback(this);
        } else if (fragment instanceof UserHelpFragment) {
            ((UserHelpFragment)fragment).setFlowCallback(this);
        }
    }

    @Override
    public void onHelpBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onPhoneNumBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onPhoneNumContinue(String phone) {
        // The number is handed over before the push, so the reset page has it when it is shown.
        resetPasswordFragment.setPhoneNum(phone);
        push(resetPasswordFragment);
    }

    @Override
    public void onResetPasswordBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onResetPasswordSuccess() {
        // 重置成功 返回登录
        Intent intent = new Intent(this, LoginActivity.class);
        UGActivityHelper.startForActivity(this, intent, 8000);
        finish();
    }

    @Override
    public void onFindPasswordByPhone() {
        push(phoneNumInputFragment);
    }

    @Override
    public void onFindPasswordByOther() {
        push(helpFragment);
    }

    @Override
    public void onFindPasswordCancel() {
        // cancel 返回登录
        Intent intent = new Intent(this, LoginActivity.class);
        // LoginActivity reads these extras in onCreate. With showQuickLogin true and a saved
        // account it opens quick login. fillAccount false stops it pre-filling the phone page with
        // that account's number.
        intent.putExtra("showQuickLogin", true);
        intent.putExtra("fillAccount", false);
        UGActivityHelper.startForActivity(this, intent, 8000);
        finish();
    }
}
