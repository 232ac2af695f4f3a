/*
 * Logs in with wx and alipay as the pay methods and mihua as the provider of both, then pays with
 * each method in turn and checks that the pay goes to the browser and shows the result page, never
 * the missing-app tip.
 */
package com.game.sdk.ui.activities.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.sdk.service.pay.PayFlow;

import org.junit.Test;

/** CommonPayFragment's switch on the server's pay type and provider. */
public class PayTypeSwitchTest extends PayFlow {

    @Test
    public void mihuaProviderTakesOverAlipayAndWechat() throws Exception {
        login("payMethods wx,alipay", "payProvider.3 mihua", "payProvider.1 mihua");
        for (String method : new String[] {"微信支付", "支付宝"}) { // types 3 and 1
            String out = host.run(pay(600), "tap ug_pay_method_switch", "tap " + method, "tap ug_pay_ok", "screen");
            assertTrue(out, out.contains("opened com.android.browser") && out.contains("ug_pay_result_ok"));
            assertFalse(out, out.contains("未安装微信"));
            // Closing the result page returns to the game, so the next round starts a new pay.
            host.run("tap ug_btn_close");
        }
    }
}
