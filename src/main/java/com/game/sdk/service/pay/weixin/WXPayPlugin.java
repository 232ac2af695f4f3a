/*
 * Routes a WeChat payment to one of two flows: payType 6 goes to the H5 web flow in WXH5PayPlugin,
 * and any other value goes to the app SDK flow in WXAppPayPlugin. Before routing, it rejects empty
 * order data or a null listener, and it stops when WeChat is not installed. In those cases it
 * reports failure through the listener when there is one. An exception thrown by either flow while
 * starting is turned into onPayFailed.
 */
package com.game.sdk.service.pay.weixin;

import android.app.Activity;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ApkCheckUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.service.pay.IPlatformPayListener;
import com.game.sdk.service.pay.weixin.app.WXAppPayPlugin;
import com.game.sdk.service.pay.weixin.h5.WXH5PayPlugin;

public class WXPayPlugin {
	
	private static WXPayPlugin instance;
	
	public static WXPayPlugin getInstance() {
		if(instance == null) {
			instance = new WXPayPlugin();
		}
		
		return instance;
	}
	
	/**
	 * 微信支付入口
	 * @param activity
	 * @param payType 为6时使用H5支付，否则使用APP支付
	 * @param payForCoin 为true表示直接充值游戏币，false表示支付游戏道具
	 * @param currOrderID
	 * @param orderData
	 * @param listener
	 */
	public void pay(Activity activity, int payType, boolean payForCoin, String currOrderID, String orderData, IPlatformPayListener listener) {
		Log.d("XSDK", "weixin pay enter. order data:"+ orderData);
		// With a null listener there is no one to notify, so this case only logs and returns.
		if(TextUtils.isEmpty(orderData) || listener == null) {
			Log.e("XSDK", "weixin pay failed. orderData and listener can not be null");
			if(listener != null) {
				listener.onPayFailed("weixin pay failed. orderData can not be null");
			}
			return;
		}
		
		if(!ApkCheckUtils.isWeixinInstalled(activity)) {
			Log.e("XSDK", "weixin not installed.");
			// The tip is looked up by resource name, so the user sees a message in addition to the
			// listener failure.
			ResourceUtils.showTip(activity, "R.string.ug_weixin_not_installed");
			
			listener.onPayFailed("weixin not installed");
			return;
		}
		
		try {
			if(payType == 6) {
				Log.d("XSDK", "weixin use h5 pay.");
				WXH5PayPlugin.getInstance().pay(activity, payForCoin, currOrderID, orderData, listener);
			} else {
				Log.d("XSDK", "weixin use app pay.");
				WXAppPayPlugin.getInstance().pay(activity, currOrderID, orderData, listener);
			}
		} catch(Exception e) {
			listener.onPayFailed("weixin pay failed with exception:" + e.getMessage());
			Log.e("XSDK", e.getMessage());
			e.printStackTrace();
		}
	}
	
}
