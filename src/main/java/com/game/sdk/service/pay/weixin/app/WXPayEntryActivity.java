/*
 * Receives WeChat's reply intents and passes them to WXAppPayPlugin's shared IWXAPI, with this
 * activity acting as the event handler. Replies of the pay type are forwarded to
 * WXAppPayPlugin.onResp. The activity finishes after any response, or at once when no API exists
 * yet.
 */
package com.game.sdk.service.pay.weixin.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.sdk.common.log.Log;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no prior pay there is no API to decode the intent, so the activity closes without
		// waiting.
		if(!WXAppPayPlugin.getInstance().handleIntent(getIntent(), this)) {
			Log.d("XSDK", "WXPayEntryActivity finish for error.");
			finish();
		}
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// When this instance is reused, the new intent is decoded the same way; the return value
		// is ignored here.
		WXAppPayPlugin.getInstance().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("XSDK", "weixin app pay send req...");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("XSDK", "weixin app pay onResp:" + resp.errCode + ";msg:" + resp.errStr);
		if(resp != null) {
			// 微信支付类型的回调
			if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				// An exception from the listener is swallowed so that finish below still runs.
				try {
					WXAppPayPlugin.getInstance().onResp(resp);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		finish();
	}
}
