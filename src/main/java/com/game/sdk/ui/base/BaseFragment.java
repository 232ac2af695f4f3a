/*
 * Keeps the host activity in a field for the attach period and gives the pages shared helpers: the
 * host's loading indicator, and a send-code countdown kept in GlobalTimer under a key chosen by
 * the caller. The timer task outlives the page, so resumeCodeCountdown lets a rebuilt page pick up
 * the seconds still left and follow the rest of the countdown.
 */
package com.game.sdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.common.utils.ResourceUtils;

/**
 * Base of the SDK's flow pages. activity is the host from onAttach to onDetach (null otherwise).
 */
public class BaseFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // From here on the pages use activity for resources, runOnUiThread and the loading
        // indicator.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The countdown callbacks check this field before each update, so a detached page's button
        // is not touched.
        activity = null;
    }

    /**
     * Shows the host activity's loading indicator.
     */
    protected void showLoading() {
        // A host that is not a BaseFragmentActivity gets no indicator and the call is skipped.
        // hideLoading behaves the same way.
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).showLoading();
        }
    }

    protected void hideLoading() {
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).hideLoading();
        }
    }

    /**
     * The send-code button's countdown under timerKey: disabled and showing the seconds left, then
     * the resend text. Timer callbacks hop to the UI thread and are skipped once activity is null.
     */
    protected void startCodeCountdown(final TextView btnSend, String timerKey, int secs) {
        btnSend.setEnabled(false);
        GlobalTimer.getInstance().delayRun(timerKey, secs, new GlobalTimer.TTimerListener() {
            @Override
            public void onTimeOver() {
                // activity is read once into host because it can turn null between the tick and
                // the posted run. The posted run checks activity again and uses host for the
                // string.
                final Activity host = activity;
                if (host != null) {
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                btnSend.setEnabled(true);
                                btnSend.setText(ResourceUtils.getString(host, "R.string.ug_resend_sms"));
                            }
                        }
                    });
                }
            }

            @Override
            public void onLeftTimeChanged(final GlobalTimer.TDelayTask delayTask) {
                final Activity host = activity;
                if (host != null) {
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                // getLeftSecs fills the format placeholder of the resource string,
                                // for example with 42 when 42 seconds are left.
                                btnSend.setText(String.format(ResourceUtils.getString(host,
                                        "R.string.ug_send_sms_time"), delayTask.getLeftSecs()));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A countdown still running (the page was rebuilt) keeps the send button disabled; this page
     * registers again for the later ticks.
     */
    protected void resumeCodeCountdown(TextView btnSend, String timerKey) {
        GlobalTimer.TDelayTask task = GlobalTimer.getInstance().getTask(timerKey);
        if (task != null) {
            // The text is set at once, so the remaining seconds show before the first tick.
            // startCodeCountdown then disables the button and registers for ticks with the time
            // left, for example 37 of 60.
            btnSend.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_send_sms_time"),
                    task.getLeftSecs()));
            startCodeCountdown(btnSend, timerKey, task.getLeftSecs());
        }
    }
}
