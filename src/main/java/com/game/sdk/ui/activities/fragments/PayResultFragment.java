/*
 * Shows the payment-result screen and turns its four controls (close, help, complete and retry)
 * into calls on an IPayResultFlowCallback that the host supplies. Each click handler reads the
 * callback when it is clicked and does nothing while the callback is null, so setFlowCallback may
 * be called before or after onCreateView.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UOrder;
import com.game.sdk.ui.base.BaseFragment;

/**
 * 支付结果页面。
 *
 */
public class PayResultFragment extends BaseFragment {
    protected UOrder order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the container.
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_pay_result_view"), container,
                false);

        LinearLayout closeBtn = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_btn_close");
        closeBtn.setClickable(true);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPayResultCancel();
                }
            }
        });

        TextView helpBtn = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_pay_help");
        helpBtn.setClickable(true);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPayResultNeedHelp();
                }
            }
        });

        Button btnComplete = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_pay_result_ok");
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPayResultComplete();
                }
            }
        });

        LinearLayout payRetryBtn = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_pay_result_retry");
        payRetryBtn.setClickable(true);
        payRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPayResultRetry();
                }
            }
        });

        return view;
    }

    /**
     * The host implements this to decide where the flow goes next. Each method matches one control
     * on the result screen: close, help, complete or retry.
     */
    public interface IPayResultFlowCallback {
        public void onPayResultCancel(); // 点击关闭按钮时进入这个回调。

        public void onPayResultNeedHelp();

        public void onPayResultComplete();

        public void onPayResultRetry();
    }

    protected IPayResultFlowCallback flowCallback;

    /**
     * Replacing the callback takes effect on the next click, since the listeners read this field
     * when they run.
     */
    public void setFlowCallback(IPayResultFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

}
