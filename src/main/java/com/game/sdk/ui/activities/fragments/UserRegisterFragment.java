/*
 * Builds the username registration screen: username and password fields, a show/hide password
 * toggle, a protocol checkbox with two tappable links, and a continue button. Continue validates
 * the input locally in a fixed order. If every check passes, doRegister sends the username,
 * password and device ID through UserApi.registerWithUserName. The returned UUser gets the typed
 * username as its quick name and is passed to an IRegisterFlowCallback, which also receives the
 * back-to-login tap. The fragment itself only shows toasts and the loading indicator.
 */
package com.game.sdk.ui.activities.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.common.utils.ValidateUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.ui.activities.dialog.ProtocolWebDialog;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;
import com.game.sdk.ui.widgets.NoUnderlineClickableSpan;
import com.game.sdk.utils.DeviceUtils;

public class UserRegisterFragment extends BaseFragment {

	public interface IRegisterFlowCallback {
		public void onUserNameRegisterSuccess(UUser user);
		public void onFromUserRegisterBack();
	}
	
	/**
	 * Holds the current toggle state. It starts hidden and flips on each tap of the eye control,
	 * and that one value drives both the field's visibility and the icon.
	 */
	private boolean passwordVisible = false;
	public void setFlowCallback(IRegisterFlowCallback flow){
		this.flowCallback = flow;
	}
	
	private IRegisterFlowCallback flowCallback;
	private ExtendEditText txtUserName,txtPassword;
	private Button continueButton;
	private CheckBox checkProtocol;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(ResourceUtils
				.getResourceID(activity, "R.layout.ug_register_user_view"),
				container,false);
		
		txtUserName = (ExtendEditText) ResourceUtils.getViewByParent(view, "R.id.ug_register_username");
		txtPassword = (ExtendEditText)ResourceUtils.getViewByParent(view, "R.id.ug_register_password");
		LinearLayout backLoginLayout = (LinearLayout)ResourceUtils.getViewByParent(view, "R.id.ug_back_login");
		continueButton = (Button)ResourceUtils.getViewByParent(view, "R.id.ug_register_ok");
		checkProtocol = (CheckBox) ResourceUtils.getViewByParent(view, "R.id.ug_protocol_check");
		TextView protocolText = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_protocol_txt");
		// The tip text comes from a string resource, and the spans below use fixed character
		// offsets into it, so changing that string means updating the offsets as well.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(ResourceUtils.getString(activity, "R.string.ug_protocol_tip"));
		NoUnderlineClickableSpan span = new NoUnderlineClickableSpan(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProtocolWebDialog.showDialog(activity,
						ResourceUtils.getString(activity, "R.string.ug_protocol_user"), 
						GlobalConfig.getInstance()
						.getUserProtocolURL());
			}
		});
		
		// Characters 8 through 11 open the user agreement dialog with the URL from GlobalConfig;
		// the end index 12 is exclusive.
		builder.setSpan(span, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		span = new NoUnderlineClickableSpan(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProtocolWebDialog.showDialog(activity,
						ResourceUtils.getString(activity, "R.string.ug_protocol_private"), 
						GlobalConfig.getInstance()
						.getPrivacyProtocolURL());
			}
		});
		// Characters 15 through 18 open the privacy policy dialog with its URL from GlobalConfig.
		builder.setSpan(span, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		protocolText.setText(builder);
		// The grey colour spans cover 7–12 and 14–19, one character wider on each side than the
		// click spans. The text is set again after these spans are added and LinkMovementMethod is
		// installed; the clickable spans need that movement method to receive taps.
		builder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 
				7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 
				14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		protocolText.setMovementMethod(LinkMovementMethod.getInstance());
		protocolText.setText(builder);
		
		
		LinearLayout passwordSwitchLayout = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_password_switch");
		passwordSwitchLayout.setClickable(true);
		final ImageView passwordEye = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_password_switch_img");
		passwordSwitchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordVisible = !passwordVisible;
				UGActivityHelper.switchPasswordVisibility(txtPassword, passwordVisible);
				
				if (passwordVisible)
					passwordEye.setImageResource(ResourceUtils.getResourceID(
							v.getContext(),
							"R.drawable.ug_password_show"
					));				
			else
				passwordEye.setImageResource(ResourceUtils.getResourceID(
						v.getContext(),
						"R.drawable.ug_password_hidden"
				));
			}
		});
		
		backLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flowCallback != null)
					flowCallback.onFromUserRegisterBack();
			}
		});
		
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure with a toast: empty
				// username, empty password, username format via ValidateUtils, password length,
				// then the protocol checkbox.
				final String username = txtUserName.getText().toString();
				final String password = txtPassword.getText().toString();
				
				if (TextUtils.isEmpty(username)){
					Toast.makeText(activity, 
							ResourceUtils.getString(activity, "R.string.ug_username_empty"), 
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (TextUtils.isEmpty(password)){
					Toast.makeText(activity, 
							ResourceUtils.getString(activity, "R.string.ug_password_empty"), 
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (!ValidateUtils.isMatchedUserName(username)){
					Toast.makeText(activity, 
							ResourceUtils.getString(activity, "R.string.ug_username_length_error"), 
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Length must be 6 to 20 inclusive: a 5-character password is rejected, 6 and 20
				// pass, and 21 is rejected. No other password rule is checked here.
				if (password.length() < 6 || password.length() > 20){
					Toast.makeText(activity, 
							ResourceUtils.getString(activity, "R.string.ug_password_length_error"), 
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (!checkProtocol.isChecked()){
					Toast.makeText(activity, 
							ResourceUtils.getString(activity, "R.string.ug_protocol_toast"), 
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				doRegister(username,password);
			}
		});
		
		return view;
	}
	
	/**
	 * execute register action 
	 */
	private void doRegister(final String username,final String password){
		// The loading indicator is hidden in both the success and the failure path before the UI
		// is updated.
		showLoading();
		
		UserApi.registerWithUserName(username, 
				password, 
				DeviceUtils.getDeviceID(activity), 
				new IApiListener<UUser>() {
					@Override
					public void onSuccess(final UUser data) {
						Log.d("XSDK", "sdk register with username success");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								// The entered username is stored on the returned user before it
								// reaches the callback, so the flow receives the user together
								// with the name typed here.
								data.setQuickName(username);
								ResourceUtils.showTip(activity, "R.string.ug_register_suc");
								if (flowCallback != null)
									flowCallback.onUserNameRegisterSuccess(data);
							}
						});
					}
					@Override
					public void onFailed(final int code,final String msg) {
						Log.e("XSDK", "sdk register with username failed. code:"+code+";msg:"+msg);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								// A failure shows the message passed to onFailed and leaves the
								// form filled, so the user can correct it and tap continue again.
								Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
		});
	}
}
