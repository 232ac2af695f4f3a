/*
 * Offers three choices for a forgotten password: by phone, by other means, or cancel. Each tap is
 * forwarded to the flow callback, and the fragment keeps no other state.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;

public class FindPasswordSelectFragment extends BaseFragment {
    
    private IFindPasswordSelectFlowCallback callback;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_find_pwd_select_view"), container,
                false);
        // Each LinearLayout here serves as a button.
        LinearLayout btnFindByPhone = (LinearLayout) ResourceUtils.getViewByParent(layout, "R.id.ug_find_by_phone");
        btnFindByPhone.setClickable(true);
        LinearLayout btnFindByOthers = (LinearLayout) ResourceUtils.getViewByParent(layout, "R.id.ug_find_by_other");
        btnFindByOthers.setClickable(true);
        LinearLayout btnCancel = (LinearLayout) ResourceUtils.getViewByParent(layout, "R.id.ug_btn_close");
        btnCancel.setClickable(true);

        btnFindByPhone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no callback set, taps do nothing. The callback is read at click time, so it
                // can be set before or after the view is built.
                if (callback != null) {
                    callback.onFindPasswordByPhone();
                }
            }

        });

        btnFindByOthers.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onFindPasswordByOther();
                }
            }

        });

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onFindPasswordCancel();
                }
            }

        });
        
        return layout;
    }
    
    /**
     * Read only when a choice is tapped, so it can be set or replaced at any time.
     */
    public void setFlowCallback(IFindPasswordSelectFlowCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Host side of the choice screen; each tap calls exactly one of these methods.
     */
    public interface IFindPasswordSelectFlowCallback {
        void onFindPasswordByPhone();
        void onFindPasswordByOther();
        void onFindPasswordCancel();
    }
    
}
