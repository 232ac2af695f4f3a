/*
 * Sends a WeChat app payment through the WeChat open SDK and turns WeChat's reply into listener
 * calls. pay parses the order JSON into a PayReq, creates and registers the shared IWXAPI on first
 * use, and sends the request. The listener is kept so that onResp can later report cancel, success
 * or failure. WXPayEntryActivity calls onResp after handleIntent has passed WeChat's reply intent
 * to the shared API. handleIntent can only work after a first pay has created wxApi.
 */
package com.game.sdk.service.pay.weixin.app;

import android.app.Activity;
import android.content.Intent;

import com.game.sdk.common.log.Log;
import com.game.sdk.service.pay.IPlatformPayListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXAppPayPlugin {

	private static WXAppPayPlugin instance;
	private IWXAPI wxApi;
	private IPlatformPayListener listener;
	private boolean init = false;

	private WXAppPayPlugin() {
	}
	
	public static WXAppPayPlugin getInstance() {
		if(instance == null) {
			instance = new WXAppPayPlugin();
		}
		
		return instance;
	}
	
	public void pay(Activity activity ,String currOrderID, String orderData, IPlatformPayListener listener) {
		// The listener lives in the singleton, and each pay replaces it, so a reply always reaches
		// the most recent caller.
		this.listener = listener;
		try {
			PayReq req = parsePayReq(orderData);
			if(req == null) {
				Log.e("XSDK", "weixin pay failed. parse order data failed:" + orderData);
				listener.onPayFailed("parse order data failed");
				return;
			}
			// The API is created and registered with the appId of the first parsed order; later
			// orders reuse it whatever appId they carry.
			if(!init) {
				init = true;
				wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), req.appId);
				wxApi.registerApp(req.appId);
			}
			// A refused request (e.g. arguments that fail checkArgs) gets no answer from WeChat.
			if(!wxApi.sendReq(req)) {
				listener.onPayFailed("weixin pay request refused");
			}
		} catch(Exception e) {
			listener.onPayFailed("weixin pay failed with exception:" + e.getMessage());
			Log.e("XSDK", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false while no pay has created wxApi, so the entry activity knows to close itself.
	 */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if(wxApi != null) {
			wxApi.handleIntent(intent, handler);
			return true;
		}
		return false;
	}
	
	/**
	 * 支付回调
	 * @param resp
	 */
	public void onResp(BaseResp resp) {
		Log.d("XSDK", "weixin pay callback resp:" + resp.errCode + ";msg:" + resp.errStr);
		// Every code other than cancel and success is a failure.
		switch(resp.errCode) {
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			listener.onPayCanceled();
			break;
		case BaseResp.ErrCode.ERR_OK:
			listener.onPaySuccess();
			break;
		default:
			listener.onPayFailed("weixin pay failed");
			break;
		}
	}
	
	/**
	 * All seven keys are required, because getString throws for a missing one; the catch then
	 * makes the result null and pay reports a parse failure. The JSON key is "timestamp" in lower
	 * case, while the PayReq field is timeStamp.
	 */
	private PayReq parsePayReq(String orderData) {
		try {
			JSONObject jsonObject = new JSONObject(orderData);
			PayReq req = new PayReq();
			req.appId = jsonObject.getString("appId");
			req.partnerId = jsonObject.getString("partnerId");
			req.prepayId= jsonObject.getString("prepayId");
			req.packageValue = jsonObject.getString("packageValue");
			req.nonceStr= jsonObject.getString("nonceStr");
			req.timeStamp= jsonObject.getString("timestamp");
			req.sign= jsonObject.getString("sign");
			return req;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
}
