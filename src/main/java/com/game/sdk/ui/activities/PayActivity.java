/*
 * Runs one payment for the order passed in the "order" intent extra, as a stack of fragment pages:
 * the pay page (plain or coin), a help page and a result page. The fragments report back through
 * the three flow callback interfaces, and this activity moves between pages and ends the flow.
 * Each end tells PayManager the outcome (success, failure or cancel) and finishes the activity.
 * The last attempt's server result, pay type and result-page flag are saved across recreation.
 * onResume reads them to report a cancel when the user returns from paying without the result
 * page.
 */
package com.game.sdk.ui.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UOrderQueryResult;
import com.game.sdk.data.UOrderResult;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.analytics.UGAnalytics;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.pay.PayManager;
import com.game.sdk.ui.activities.fragments.CommonPayFragment;
import com.game.sdk.ui.activities.fragments.PayFragment;
import com.game.sdk.ui.activities.fragments.PayResultFragment;
import com.game.sdk.ui.activities.fragments.PayWithCoinFragment;
import com.game.sdk.ui.activities.fragments.UserHelpFragment;
import com.game.sdk.ui.base.BaseFragmentActivity;

public class PayActivity extends BaseFragmentActivity implements
        CommonPayFragment.IPayFlowCallback,
        UserHelpFragment.IUserHelpFlowCallback,
        PayResultFragment.IPayResultFlowCallback {

    private UOrderResult orderResult;
    private UOrder order;
    /**
     * Set in onPayBegin and read in onResume; together with orderResult they are written to and
     * read back from the saved-instance Bundle so a recreated activity continues the same attempt.
     */
    private volatile boolean isPayBegin = false;
    private volatile int currPayType = 0;
    private boolean payResultShowed = false;

    private CommonPayFragment payFragment;
    private PayResultFragment resultFragment;
    private UserHelpFragment helpFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The landscape request is made before super.onCreate, so it is in place before any
        // fragment restore or layout happens.
        if(GlobalConfig.getInstance().isOrientationLandscape()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        // The order is read from the intent on every creation, so in the restore branch the saved
        // orderResult has to be attached to it again.
        order = (UOrder) getIntent().getSerializableExtra("order");

        // All three fragments are fetched up front so the flow callbacks can push them later
        // without creating them on demand.
        // With coin support on, the page that can offset part of the price with coins is used.
        payFragment = GlobalConfig.getInstance().isCoinSupport()
                ? this.findOrCreateFragment(PayWithCoinFragment.class)
                : this.findOrCreateFragment(PayFragment.class);
        helpFragment = this.findOrCreateFragment(UserHelpFragment.class);
        resultFragment = this.findOrCreateFragment(PayResultFragment.class);

        payFragment.setOrder(order);
        // After recreation the FragmentManager restores the pushed pages itself; pushing again
        // would stack a second pay page. The attempt in progress is restored with them.
        if (savedInstanceState == null) {
            doPay();
        } else {
            orderResult = (UOrderResult) savedInstanceState.getSerializable("orderResult");
            order.setOrderResult(orderResult);
            isPayBegin = savedInstanceState.getBoolean("isPayBegin");
            currPayType = savedInstanceState.getInt("currPayType");
            payResultShowed = savedInstanceState.getBoolean("payResultShowed");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("orderResult", orderResult);
        outState.putBoolean("isPayBegin", isPayBegin);
        outState.putInt("currPayType", currPayType);
        outState.putBoolean("payResultShowed", payResultShowed);
    }

    /**
     * Runs for every fragment the FragmentManager attaches, including pages it restores after
     * recreation, so each page gets this activity as its flow callback however it was created.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof PayFragment) {
            ((PayFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof PayWithCoinFragment) {
            ((PayWithCoinFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof UserHelpFragment) {
            ((UserHelpFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof PayResultFragment) {
            ((PayResultFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public void onPayNeedHelp() {
        push(helpFragment);
    }

    @Override
    public void onPaySuccess() {
        // The tip uses the application context because this activity finishes on the next line;
        // analytics then sees the order with the result attached in onPayBegin.
        ResourceUtils.showTip(UGApplicationWrapper.getCurrApplication(), "R.string.ug_pay_success");
        this.finish();
        PayManager.getInstance().onPaySuccess();

        UGAnalytics.getInstance().onPurchase(order);
    }

    @Override
    public void onPayFailed(String failReason) {
        ResourceUtils.showTip(UGApplicationWrapper.getCurrApplication(), "R.string.ug_pay_failed");
        this.finish();
        // Every failure is reported to PayManager with code -1 and the reason text from the
        // fragment or the server check.
        PayManager.getInstance().onPayFailed(-1, failReason);
    }

    @Override
    public void onPayCancel() {
        doPayCancel();
    }

    @Override
    public void onPayBegin(int currPayType, UOrderResult orderResult, boolean showPayResult) {
        // Each new attempt clears payResultShowed, so the flag only describes the latest attempt.
        this.isPayBegin = true;
        this.currPayType = currPayType;
        this.orderResult = orderResult;
        this.payResultShowed = false;

        order.setOrderResult(orderResult);
        UGAnalytics.getInstance().onPurchaseBegin(order);

        // Once the result page is pushed over the pay page, onResume no longer treats a return to
        // this activity as a cancel.
        if(showPayResult) {
            payResultShowed = true;
            push(resultFragment);
        }
    }

    @Override
    public void onHelpBack() {
        // Pops the help page and shows whichever page opened it, the pay page or the result page.
        fragmentManager.popBackStack();
    }

    private void doPay() {
        push(payFragment);
    }

    private void doPayCancel() {
        ResourceUtils.showTip(UGApplicationWrapper.getCurrApplication(), "R.string.ug_pay_cancel");
        this.finish();
        PayManager.getInstance().onPayCancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("XSDK", "onResume called in PayActivity");

        // pay type 3 returned here without the result page shown: report a cancel
        if (isPayBegin && currPayType == 3 && (!payResultShowed)) {
            this.finish();
            PayManager.getInstance().onPayCancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("XSDK", "onPause called in PayActivity");
    }

    @Override
    public void onPayResultComplete() {
        Log.d("XSDK", "onPayResultComplete called in PayActivity");
        checkOrder();
    }

    @Override
    public void onPayResultRetry() {
        Log.d("XSDK", "onPayResultRetry called in PayActivity");
        // Popping the result page uncovers the pay page beneath it, so the user can start another
        // attempt.
        fragmentManager.popBackStack();
    }

    @Override
    public void onPayResultCancel() {
        Log.d("XSDK", "onPayResultCancel called in PayActivity");
        this.onPayCancel();
    }

    @Override
    public void onPayResultNeedHelp() {
        Log.d("XSDK", "onPayResultNeedHelp called in PayActivity");
        this.onPayNeedHelp();
    }

    /**
     * Queries the order on the server; status 3 means paid, anything else is reported as a failure.
     */
    public void checkOrder() {
        // The query needs both the user's uid and the order ID; if either is missing, a failure is
        // reported at once and no request is sent.
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        if (user == null) {
            Log.e("XSDK", "checkOrder failed. user is not exists. not login ? ");
            onPayFailed("user not login");
            return;
        }

        if (orderResult == null) {
            Log.e("XSDK", "checkOrder failed. orderResult is null. create order failed?");
            onPayFailed("order create failed. order result is null");
            return;
        }

        Log.d("XSDK", "h5 pay begin check order for game charge...");
        // Both listener callbacks switch to the UI thread and hide the loading view before
        // reporting, because onPaySuccess and onPayFailed show tips and finish the activity.
        this.showLoading();
        PayApi.queryOrder(user.getUid(), orderResult.getOrderID(),
                new IApiListener<UOrderQueryResult>() {
                    @Override
                    public void onSuccess(UOrderQueryResult data) {
                        PayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PayActivity.this.hideLoading();
                                if (data.getStatus() == 3) {
                                    onPaySuccess();
                                } else {
                                    onPayFailed("order check result: not success");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        PayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PayActivity.this.hideLoading();
                                onPayFailed(msg);
                            }
                        });
                    }
                });
    }


}
