/*
 * Routes both Alipay method types through the plugin into PayTask. With the gateway out of reach,
 * each must end as a failed pay result with a failure toast and no browser opened.
 */
package com.game.sdk.service.pay.alipay;

import static org.junit.Assert.assertTrue;

import com.game.sdk.service.pay.PayFlow;

import org.junit.Test;

import java.net.ServerSocket;

/** Alipay (types 1 and 7) through AliPayPlugin and Alipay's own SDK (PayTask). */
public class AliPayPluginTest extends PayFlow {

    @Test
    public void alipayOrdersGoToPayTaskWhichAnswersFailure() throws Exception {
        // No Alipay app here, so PayTask asks Alipay's gateway for its H5 cashier; out of reach (a closed local
        // proxy makes that so on every machine), it answers 4000 "系统繁忙".
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            login("payMethods alipay,mihua", "payProvider.7 direct");
            for (String method : new String[] {"支付宝", "米花支付"}) { // types 1 and 7
                String out = host.run(pay(600), "tap ug_pay_method_switch", "tap " + method, "tap ug_pay_ok");
                // Polls up to 60 screen steps, because the answer arrives later; the loop stops as
                // soon as any result line appears.
                for (int i = 0; i < 60 && !out.contains(RESULT); i++) {
                    out += host.run("screen"); // PayTask answers on its own thread
                }
                assertTrue(out, out.contains(RESULT + "fail") && out.contains("toast 支付失败"));
                assertTrue(out, !out.contains("opened com.android.browser"));
            }
        } finally {
            // Clearing the proxy in finally keeps later tests' HTTPS traffic off the closed port.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
