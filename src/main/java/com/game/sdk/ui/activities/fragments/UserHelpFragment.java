/*
 * Shows customer-support contact details in the WeChat, QQ and phone labels, fetched from KefuApi
 * when the view is created, and reports the back button to an IUserHelpFlowCallback. The request
 * starts at the end of onCreateView, after the three labels are looked up, because its success
 * handler writes straight into them. Results are applied on the UI thread. A failure shows the
 * returned message in a toast and leaves the labels as inflated.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.KefuApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UKefuInfo;
import com.game.sdk.ui.base.BaseFragment;

public class UserHelpFragment extends BaseFragment {

	/**
	 * Set through setFlowCallback; while it is null, tapping back does nothing.
	 */
	private IUserHelpFlowCallback callback;
	
	TextView lblWX, lblPhone, lblQQ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(
				ResourceUtils.getResourceID(
						activity,
						"R.layout.ug_find_pwd_help_view"
				),
				container, false
		);
	
		lblWX = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_help_wx");
		lblPhone = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_help_phone");
		lblQQ = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_help_qq");
		
		LinearLayout backLayout = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_btn_back");
		backLayout.setClickable(true);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onHelpBack();
			}
		});
		
		doGetKefuInfo();
		
		return view;
	}
	
	/**
	 * Sends one asynchronous request each time it is called, and onCreateView is its only caller
	 * here; there is no retry after a failure. Both outcomes move to the UI thread with
	 * runOnUiThread before touching views or showing a toast.
	 */
	private void doGetKefuInfo(){
		KefuApi.getKefuInfo(new IApiListener<UKefuInfo>() {
			@Override
			public void onSuccess(final UKefuInfo data) {
				Log.d("XSDK", "sdk get kefu info success");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lblWX.setText(data.getKefuWX());
						lblQQ.setText(data.getKefuQQ());
						lblPhone.setText(data.getKefuPhone());
					}
				});
			}
			
			@Override
			public void onFailed(final int code,final String msg) {
				Log.e("XSDK", "sdk get kefu info failed. code:"+code+";msg:"+msg);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	public interface IUserHelpFlowCallback {
		public void onHelpBack();
	}
	
	public void setFlowCallback(IUserHelpFlowCallback cb) {
		callback = cb;
	}

}
