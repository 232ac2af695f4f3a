/*
 * Starts a WeChat H5 payment and, when the page is left, asks the server whether the order was
 * paid. pay stores the listener, order ID and payForCoin flag in the singleton. It then checks
 * that webUrl, referUrl and redirectUrl are present in the order JSON and launches WXH5Activity.
 * When that activity ends it calls onPayBack, which runs checkOrder. checkOrder needs a logged-in
 * user and a stored order ID, and it queries CoinPayApi or PayApi depending on payForCoin. Because
 * each pay overwrites the stored fields, only the latest order is checked.
 */
package com.game.sdk.service.pay.weixin.h5;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.CoinPayApi;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.data.UOrderQueryResult;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.pay.IPlatformPayListener;

import org.json.JSONObject;

public class WXH5PayPlugin {

	private static WXH5PayPlugin instance;

	private IPlatformPayListener listener;
	private String currOrderID;
	private boolean payForCoin;


	public static WXH5PayPlugin getInstance() {
		if (instance == null) {
			instance = new WXH5PayPlugin();
		}

		return instance;
	}

	/**
	 * These helpers do nothing while the listener is null, as it is before the first pay.
	 */
	private void onPaySuccess() {
		if (listener != null) {
			listener.onPaySuccess();
		}
	}

	private void onPayFailed(String extendInfo) {
		if (listener != null) {
			listener.onPayFailed(extendInfo);
		}
	}

	public void onPayBack() {
		checkOrder();
	}


	/**
	 * 微信H5支付入口
	 *
	 * @param activity
	 * @param payForCoin 为true表示直接充值游戏币，false表示支付游戏道具
	 * @param currOrderID
	 * @param orderData
	 * @param listener
	 */
	public void pay(Activity activity, boolean payForCoin, String currOrderID, String orderData, IPlatformPayListener listener) {
		try {
			this.listener = listener;
			this.currOrderID = currOrderID;
			this.payForCoin = payForCoin;

			JSONObject jsonObject = new JSONObject(orderData);
			String url = jsonObject.optString("webUrl", "");
			String referer = jsonObject.optString("referUrl", "");
			String redirectUrl = jsonObject.optString("redirectUrl", "");
			// All three values are required; optString's "" default makes a missing key fail this
			// check.
			if (TextUtils.isEmpty(url) || TextUtils.isEmpty(referer) || TextUtils.isEmpty(redirectUrl)) {
				Log.e("XSDK", "wx h5 pay failed. url/redirectUrl/referUrl can not be null");
				listener.onPayFailed("wx h5 pay failed. url/redirectUrl/referUrl can not be null");
				return;
			}

			Intent intent = new Intent(activity, WXH5Activity.class);
			// NEW_TASK allows the start from any context. CLEAR_TOP removes activities above an
			// existing WXH5Activity in the task rather than stacking a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("orderID", currOrderID);
			intent.putExtra("url", url);
			intent.putExtra("referer", referer);
			// The suffix assumes redirectUrl has no query yet: "/back" becomes
			// "/back?platform=android", which WXH5Activity then encodes into redirect_url.
			intent.putExtra("redirectUrl", redirectUrl + "?platform=android");
			activity.startActivity(intent);
		} catch (Exception e) {
			listener.onPayFailed("wx h5 pay failed with exception:" + e.getMessage());
			Log.e("XSDK", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Each failed precondition ends with onPayFailed, so the listener always gets one answer per
	 * call.
	 */
	public void checkOrder() {
		UUser user = LoginManager.getInstance().getCurrLoginUser();
		if (user == null) {
			Log.e("XSDK", "checkOrder failed. user is not exists. not login ? ");
			onPayFailed("user not login");
			return;
		}

		if (TextUtils.isEmpty(currOrderID)) {
			onPayFailed("current order id is not exists");
			return;
		}

		// Coin top-ups and item purchases are looked up through different APIs, and both answer
		// through apiListener.
		if (payForCoin) {
			Log.d("XSDK", "wx h5 pay begin check order for coin charge...");
			CoinPayApi.queryOrder(user.getUid(), currOrderID, apiListener);
		} else {
			Log.d("XSDK", "wx h5 pay begin check order for game charge...");
			PayApi.queryOrder(user.getUid(), currOrderID, apiListener);
		}
	}

	private IApiListener<UOrderQueryResult> apiListener = new IApiListener<UOrderQueryResult>() {

		@Override
		public void onSuccess(UOrderQueryResult result) {
			int status = result.getStatus();
			// 3: 订单已支付
			if (status == 3) {
				WXH5PayPlugin.this.onPaySuccess();
			} else {
				WXH5PayPlugin.this.onPayFailed("order check result: not success");
			}
		}

		@Override
		public void onFailed(int statuscode, String msg) {
			// The status code and message from the query are not passed on; the listener only sees
			// a generic failure.
			WXH5PayPlugin.this.onPayFailed("order check failed");
		}
	};

}
