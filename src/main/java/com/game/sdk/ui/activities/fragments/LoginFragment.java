/*
 * Login screen with username and password. The login button checks that both fields are filled.
 * doLogin then shows a loading state and calls UserApi.login with the device ID. On success it
 * stores the typed name as the user's quick name and passes the user to the flow callback; on
 * failure it shows the server message in a toast. Other links hand control to the callback for
 * registering, finding a password or going back. setUsername and setHideBack can be called before
 * or after the view exists, because their values are kept in fields and applied when the view is
 * built or resumed.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;
import com.game.sdk.utils.DeviceUtils;

public class LoginFragment extends BaseFragment {
    
    private ExtendEditText txtUserName;
    private ExtendEditText txtPassword;
    private LinearLayout btnLoginBack;
    /**
     * Current password visibility, flipped on each tap of the eye switch and used to pick the eye
     * icon.
     */
    private boolean passwordVisible = false;
    private ILoginFlowCallback flowCallback;
    /**
     * Name to prefill, kept so onResume can write it into the field again.
     */
    private String username;
    /**
     * Read in onCreateView, so a value set before the view exists still hides the back link.
     */
    private boolean hideBack = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_login_view"), container, false);
        txtUserName = (ExtendEditText) ResourceUtils.getViewByParent(layout, "R.id.ug_login_username");
        txtPassword = (ExtendEditText) ResourceUtils.getViewByParent(layout, "R.id.ug_login_password");
        Button btnLogin = (Button) ResourceUtils.getViewByParent(layout, "R.id.ug_login_ok");
        TextView btnRegister = (TextView) ResourceUtils.getViewByParent(layout, "R.id.ug_login_register");
        btnRegister.setClickable(true);
        
        btnLoginBack = (LinearLayout) ResourceUtils.getViewByParent(layout, "R.id.ug_login_with_phone");
        btnLoginBack.setVisibility(hideBack ? View.GONE : View.VISIBLE);
        TextView btnFindPwd = (TextView) ResourceUtils.getViewByParent(layout, "R.id.ug_login_forget_password");
        btnFindPwd.setClickable(true);
        LinearLayout passwordSwitch = (LinearLayout) ResourceUtils.getViewByParent(layout, "R.id.ug_password_switch");
        passwordSwitch.setClickable(true);
        final ImageView passwordEye = (ImageView) ResourceUtils.getViewByParent(layout, "R.id.ug_password_switch_img");
        passwordSwitch.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Flipped first and then applied, so the field and the icon both follow the new
                // value.
                passwordVisible = !passwordVisible;
                UGActivityHelper.switchPasswordVisibility(txtPassword, passwordVisible);
                
                if (passwordVisible) {
                    passwordEye.setImageResource(ResourceUtils.getResourceID(view.getContext(), "R.drawable.ug_password_show"));
                } else {
                    passwordEye.setImageResource(ResourceUtils.getResourceID(view.getContext(), "R.drawable.ug_password_hidden"));
                }
            }
        });
        
        btnLogin.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // A true result ends the click, so an empty name is reported before the password
                // is checked, and no request is sent.
                if (UGActivityHelper.checkEmpty(activity, txtUserName, "R.string.ug_username_empty")) {
                    return;
                }
                
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_empty")) {
                    return;
                }
                
                doLogin(txtUserName.getText().toString(), txtPassword.getText().toString());
                
            }
        });
        
        btnRegister.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // 跳转到注册界面
                if (flowCallback != null) {
                    flowCallback.onLoginGotoRegister();
                }
            }
        });
        
        btnLoginBack.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // 返回原界面
                if (flowCallback != null) {
                    flowCallback.onLoginBackTo();
                }
            }
        });
        
        btnFindPwd.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // 找回密码
                if (flowCallback != null) {
                    flowCallback.onLoginGotoFindPassword();
                }
            }
        });
        
        return layout;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Writes the remembered name back into the field each time the screen resumes, covering a
        // name set before the view existed; it replaces whatever was typed there.
        if (!TextUtils.isEmpty(username)) {
            setUsername(username);
        }
    }

    private void doLogin(final String username, String password) {
        // The loading state is shown before the request, and both result paths call hideLoading on
        // the UI thread.
        showLoading();
        UserApi.login(username, password, DeviceUtils.getDeviceID(activity), new IApiListener<UUser>() {

            @Override
            public void onSuccess(final UUser data) {
                Log.d("XSDK", "sdk login success");
                // The result is moved to the UI thread before views or the flow callback are
                // touched.
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        hideLoading();
                        // The name as typed is saved as the user's quick name, not a name taken
                        // from the returned user.
                        data.setQuickName(username);
                        ResourceUtils.showTip(activity, "R.string.ug_login_suc");
                        if (flowCallback != null) {
                            flowCallback.onLoginSuccess(data);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "sdk login failed. code:" + code + ";msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        hideLoading();
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            
        });
    }
    
    public void setFlowCallback(ILoginFlowCallback callback) {
        this.flowCallback = callback;
    }
    
    /**
     * Stored for onCreateView and applied at once if the view exists; true hides the back link
     * with GONE, so it takes no space.
     */
    public void setHideBack(boolean hideBack) {
        this.hideBack = hideBack;
        if (btnLoginBack != null) {
            btnLoginBack.setVisibility(hideBack ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
     * Stored, and written to the field if the view already exists; onResume writes it again later.
     */
    public void setUsername(String username) {
        this.username = username;
        if (txtUserName != null) {
            txtUserName.setText(username);
        }
    }
    
    /**
     * Result and navigation events of the login screen; onLoginSuccess receives the user with its
     * quick name already set.
     */
    public interface ILoginFlowCallback {
        void onLoginSuccess(UUser user);
        
        
        void onLoginGotoRegister();
        void onLoginGotoFindPassword();
        void onLoginBackTo();
    }
}
