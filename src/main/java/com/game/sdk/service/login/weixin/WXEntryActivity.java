/*
 * Receives WeChat's auth callback and passes it to the login or bind plugin. onCreate picks the
 * plugin from the static operation type and hands it the launching intent. The WeChat API then
 * calls onResp, which forwards auth responses to that plugin and always closes the activity.
 */
package com.game.sdk.service.login.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.sdk.common.log.Log;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调类 - 登录/绑定
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private WXLoginBase basePlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basePlugin = WXLoginPlugin.getInstance();
        // Defaults to the login plugin, and switches to the bind plugin only when the last started
        // operation was a bind.
        if (WXLoginBase.getOpType() == WXLoginBase.OP_TYPE_BIND) {
            basePlugin = WXBindPlugin.getInstance();
        }
        // handleIntent returns false when the chosen plugin never created its WeChat API object,
        // so there is nothing to dispatch and the activity closes at once.
        if (!basePlugin.handleIntent(getIntent(), this)) {
            Log.d("XSDK", "WXEntryActivity finish for error.");
            finish();
        }
    }

    @Override
    final protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        basePlugin.handleIntent(i, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("XSDK", "weixin app login send req...");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("XSDK", "weixin app login onResp:" + resp.errCode + ";msg:" + resp.errStr);
        // Only SendAuth responses are forwarded. The activity finishes whether or not forwarding
        // succeeded, and any exception from the plugin is caught.
        if (resp != null && resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            try {
                basePlugin.onResp(resp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

}
