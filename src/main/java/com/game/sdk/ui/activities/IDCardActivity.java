/*
 * Shows only the real-name verification fragment, pushed once on a fresh start, with this activity
 * as its flow callback. Both outcomes close the activity and report to IDCardManager: success
 * passes isLimit through, and cancel reports cancellation.
 */
package com.game.sdk.ui.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.service.idcard.IDCardManager;
import com.game.sdk.ui.activities.fragments.RealNameFragment;
import com.game.sdk.ui.base.BaseFragmentActivity;

/**
 * 实名认证强制入口
 */
public class IDCardActivity extends BaseFragmentActivity implements RealNameFragment.IRealNameFlowCallback{

    private RealNameFragment realNameFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (GlobalConfig.getInstance().isOrientationLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);

        realNameFragment = findOrCreateFragment(RealNameFragment.class);
        if (savedInstanceState == null) {
            push(realNameFragment);
        }
    }

    /**
     * Called again for fragments recreated after a restore, so the new instance still calls back
     * here.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof RealNameFragment) {
            ((RealNameFragment)fragment).setFlowCallback(this);
        }
    }


    @Override
    public void onRealNameCheckSuccess(boolean isLimit) {
        // The activity is finished before the manager is told, the same order as in the cancel
        // path.
        finish();
        IDCardManager.getInstance().onIDCardVerifySuccess(isLimit);
    }

    @Override
    public void onRealNameCheckCancel() {
        finish();
        IDCardManager.getInstance().onIDCardVerifyCancel();
    }
}
