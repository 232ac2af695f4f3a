/*
 * Runs the SMS verification step of a phone flow. It shows the target number, lets the user
 * request a code, and hands the phone and the typed code to an ISMSCodeFlowCallback. Requesting a
 * code calls UserApi.sendSMSCode, and on success appendTimeDelay starts a 60-second countdown that
 * disables the resend button. The countdown lives in the GlobalTimer singleton under the key
 * "phone_sms_code", so onResume can look it up and reattach the button when the fragment comes
 * back. Back and continue taps are only reported to the callback; the fragment does no navigation
 * of its own.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

public class SMSCodeFragment extends BaseFragment {

	/**
	 * Implemented by the hosting flow; onSMSCodeContinue receives the stored phone number and the
	 * code text as entered.
	 */
	public interface ISMSCodeFlowCallback {
		public void onSMSCodeBack();
		public void onSMSCodeContinue(String phone,String smsCode);
	}
	
	private ISMSCodeFlowCallback flowCallback;
	public void setFlowCallback(ISMSCodeFlowCallback flow) {
		this.flowCallback = flow;
	}
	
	private ExtendEditText txtSmsCode;
	private TextView btnSend,txtPhone;
	private Button btnContinue;
	private String phoneNum;
	
	/**
	 * May run before or after onCreateView: if the view is not built yet, only phoneNum is stored
	 * and onCreateView writes the tip later; an empty number leaves the tip text unchanged.
	 */
	public void setPhoneNum(String num){
		phoneNum = num;
		if (txtPhone != null && !TextUtils.isEmpty(phoneNum)){
			txtPhone.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_send_sms_tip")
					, GUtils.maskPhone(phoneNum)));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(ResourceUtils
				.getResourceID(activity, "R.layout.ug_sms_code_view"),
				container,false);
		
		txtSmsCode = (ExtendEditText) ResourceUtils.getViewByParent(view, "R.id.ug_sms_code");
		txtPhone = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_sms_phone_txt");
		if (txtPhone != null && !TextUtils.isEmpty(phoneNum)){
			txtPhone.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_send_sms_tip")
					, GUtils.maskPhone(phoneNum)));
		}
		
		LinearLayout backLayout = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_btn_back");
		backLayout.setClickable(true);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flowCallback != null){
					flowCallback.onSMSCodeBack();
				}
			}
		});
		
		btnSend = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_sms_phone_resend");
		btnSend.setClickable(true);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// phoneNum is set only through setPhoneNum; while it is empty no request is sent
				// and a hint toast is shown instead.
				if (TextUtils.isEmpty(phoneNum)){
					Toast.makeText(activity, 
							ResourceUtils.getString(activity, "R.string.ug_input_phone_tip"), 
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				doSendSMSCode(phoneNum);
			}
		});
		
		btnContinue = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_sms_ok");
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is invoked only when UGActivityHelper.checkEmpty returns false for
				// the code field, and it receives the code string exactly as typed.
				if (!UGActivityHelper.checkEmpty(activity, txtSmsCode, "R.string.ug_input_phone_code"))
					if (flowCallback!=null)
						flowCallback.onSMSCodeContinue(phoneNum,txtSmsCode.getText().toString());
			}
		});
		
		return view;
	}

	/**
	 * Disables the resend button for secs seconds using the shared "phone_sms_code" timer. Each
	 * tick rewrites the label from the ug_send_sms_time format with the seconds left, and the
	 * timeout re-enables the button with the resend text. Both timer callbacks post to the UI
	 * thread and do nothing if activity or btnSend is null.
	 */
	private void appendTimeDelay(int secs){
		if (btnSend!=null)
			btnSend.setEnabled(false);
		
		GlobalTimer.getInstance()
		.delayRun("phone_sms_code", secs, new GlobalTimer.TTimerListener() {
			@Override
			public void onTimeOver() {
				if (activity != null){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (btnSend!=null){
								btnSend.setEnabled(true);
								btnSend.setText(ResourceUtils.getString(activity, "R.string.ug_resend_sms"));
							}
						}
					});
				}
			}
			
			@Override
			public void onLeftTimeChanged(final GlobalTimer.TDelayTask delayTask) {
				if (activity != null){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (btnSend!=null)
								btnSend.setText(
										String.format(
												ResourceUtils.getString(activity, 
												"R.string.ug_send_sms_time"), delayTask.getLeftSecs()
										));
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		// The timer task outlives the fragment's view, so a countdown started earlier is found
		// here. The button is disabled and labelled at once, then appendTimeDelay is called with
		// the remaining seconds so this fragment gets the later ticks and the final re-enable.
		GlobalTimer.TDelayTask task = GlobalTimer.getInstance().getTask("phone_sms_code");
		if (task != null){
			btnSend.setEnabled(false);
			btnSend.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_send_sms_time"), 
					task.getLeftSecs()));
			
			appendTimeDelay(task.getLeftSecs());
		}
		
		super.onResume();
	}

	private void doSendSMSCode(String phoneNum){
		// The loading indicator shown here is hidden on the UI thread in both the success and the
		// failure path.
		showLoading();
		UserApi.sendSMSCode(
				0, 
				phoneNum, 
				new IApiListener() {
					@Override
					public void onSuccess(Object data) {
						Log.d("XSDK", "sdk sms code send success");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								// The 60-second lockout starts only after the request succeeds, so
								// a failed send leaves the resend button usable.
								appendTimeDelay(60);
								ResourceUtils.showTip(activity, "R.string.ug_code_sent");
							}
						});
					}
					@Override
					public void onFailed(final int code,final String msg) {
						Log.e("XSDK", "sms code send failed. code:"+code+
								"; msg:"+msg);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								// The toast shows the failure message exactly as it was passed to
								// onFailed.
								Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
		});
	}
}
