/*
 * Checks how the pay call handles the game's order and its result. Malformed or incomplete orders
 * fail with a toast. A second pay right after the first is dropped. An order that was never paid
 * ends as a failure whether the user leaves the result page, the QR page or the H5 page.
 */
package com.game.sdk.service.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xxx.sdk.SDKUnityActivity;

import org.junit.Test;

/** PayManager's checks of the game's order, and the order query that decides the result. */
public class PayManagerTest extends PayFlow {

    private static int count(String out, String text) {
        // Counts occurrences by splitting on the quoted text with limit -1, which keeps trailing
        // empty pieces: a x b x split on x gives three pieces, so two occurrences.
        return out.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void badOrdersFailAndRepeatsAreDropped() throws Exception {
        login();
        // Five bad orders: zero price, no roleID, no productName, an empty serverID, and text that
        // is not JSON.
        String out = host.run(pay(0), pay(600).replace(",\"roleID\":\"r1\"", ""),
                pay(600).replace("\"productName\":\"Gem\",", ""), pay(600).replace("\"serverID\":\"s1\"", "\"serverID\":\"\""),
                "unity pay not-json");
        assertEquals(out, 5, count(out, RESULT + "fail"));
        assertEquals(out, 5, count(out, "toast 支付参数错误"));
        SDKUnityActivity game = (SDKUnityActivity) host.find("com.xxx.sdk.SDKUnityActivity");
        // Both calls go straight to the activity with no host step between them, so the second
        // falls inside the two-second window.
        game.pay(pay(600).substring("unity pay ".length()));
        game.pay(pay(700).substring("unity pay ".length())); // a second tap within 2 s
        out = host.run("screen", "screen", "tap ug_btn_close"); // the first settles the calls
        assertTrue(out, out.contains("ug_pay_price TextView \"6.00\"") && !out.contains("7.00"));
        // Only one OnPayResult reaches the game for the two calls.
        assertEquals(out, 1, count(out, RESULT));
    }

    @Test
    public void anOrderNotPaidFails() throws Exception {
        login("payMethods mihua,wxh5", "device.emulator 1"); // on an emulator the QR code method comes first
        // Makes the WeChat app present, so the WeChat H5 method can be picked later.
        host.run("app wechat");
        String out = host.run(pay(600), "tap ug_pay_method_switch", "tap 米花支付", "tap ug_pay_ok", "tap ug_pay_result_ok");
        assertTrue(out, out.contains(RESULT + "fail")); // the result page's query
        out = host.run(pay(600), "tap ug_pay_ok", "screen", "back");
        assertTrue(out, out.contains("type=qrcode") && out.contains(RESULT + "fail")); // the QR page left
        out = host.run(pay(600), "tap ug_pay_method_switch", "tap 微信H5支付", "tap ug_pay_ok", "web payResult");
        assertTrue(out, out.contains(RESULT + "fail")); // the H5 page done
    }
}
