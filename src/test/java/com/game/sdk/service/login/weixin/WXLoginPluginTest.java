package com.game.sdk.service.login.weixin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.sdk.data.UUser;
import com.torsavia.gaiaadventure.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WXLoginPluginTest extends AppTest {

    @Test
    public void loginWithoutWeChatShowsNotInstalled() throws Exception {
        enterGame();
        StringBuilder result = new StringBuilder();
        WXLoginPlugin.getInstance().login(host.find("com.xxx.sdk.SDKUnityActivity"), new IWXLoginListener() {
            @Override
            public void onWXLoginFailed(String msg) {
                result.append("failed ").append(msg);
            }

            @Override
            public void onWXLoginSuccess(UUser user) {
                result.append("success");
            }

            @Override
            public void onWXLoginCanceled() {
                result.append("canceled");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装微信，请安装后再试", ShadowToast.getTextOfLatestToast());
        assertEquals("failed 未安装微信，请安装后再试", result.toString());
    }
}
