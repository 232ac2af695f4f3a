/*
 * Shows the name and password of an account created by automatic registration, and reports a tap
 * on the close button to the flow callback along with that same user. The user can be given
 * through setUserInfo before or after the view exists. onCreateView fills the fields from a user
 * already set, and setUserInfo writes into the fields once they are built.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.ui.base.BaseFragment;

public class AutoRegisterTipFragment extends BaseFragment {
    
    TextView txtUserName;
    TextView txtPassword;
    private UUser user;
    private IAutoRegisterTipFlowCallback callback;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_auto_reg_suc_view"), container, false);
        
        txtUserName = (TextView) ResourceUtils.getViewByParent(layout, "R.id.ug_username");
        txtPassword = (TextView) ResourceUtils.getViewByParent(layout, "R.id.ug_password");
        
        Button btnRegisterSuc = (Button) ResourceUtils.getViewByParent(layout, "R.id.ug_close");
        btnRegisterSuc.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onAutoRegisterTipClose(user);
                }
            }
        });
        
        // Covers setUserInfo being called before the view was created, when both text fields were
        // still null.
        if (user != null) {
            txtUserName.setText(user.getName());
            txtPassword.setText(user.getPassword());
        }
        
        return layout;
    }
    
    /**
     * Callers should pass a non-null user, since its getters are called whenever a text field
     * already exists.
     */
    public void setUserInfo(UUser user) {
        this.user = user;
        if (txtUserName != null) {
            txtUserName.setText(user.getName());
        }
        
        if (txtPassword != null) {
            txtPassword.setText(user.getPassword());
        }
    }
    
    public void setFlowCallback(IAutoRegisterTipFlowCallback callback) {
        this.callback = callback;
    }
    
    public interface IAutoRegisterTipFlowCallback {
        void onAutoRegisterTipClose(UUser user);
    }
}
