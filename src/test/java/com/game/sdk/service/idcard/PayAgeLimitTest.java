/*
 * Moves one guest through the age bands and tries payments in each. Each age is set by feeding the
 * user-center page a real-name verification for that age. Each attempt checks the tip shown and
 * whether the pay page opened. Month totals come from topUp orders that the server marks paid, so
 * within a band a price allowed on its own is refused after enough has been spent.
 */
package com.game.sdk.service.idcard;

import static org.junit.Assert.assertTrue;

import com.game.sdk.service.pay.PayFlow;

import org.junit.Test;

/** AgeLimitManager's pay limits per age band: single order and month total (the server's paid orders). */
public class PayAgeLimitTest extends PayFlow {

    /** The age the user-center page reports after its real-name check. */
    private void age(int years) throws Exception {
        host.run("unity showUserCenter", "web onIDCardVerifySuccess " + idCard(years), "back");
    }

    /** Pays; answers the tip shown, after tapping it, and whether the pay page opened. */
    private String tryPay(int price) throws Exception {
        // Taps the tip's OK whether or not a tip was shown, and prints the screen before and
        // after, so out holds both the tip and the screen that follows it.
        String out = host.run(pay(price), "screen", "tap ug_rn_tip_ok", "screen");
        // Closes a pay page that opened, so every attempt ends with a cancel result and the next
        // one starts from the game.
        if (out.contains("screen com.game.sdk.ui.activities.PayActivity")) {
            out += host.run("tap ug_btn_close");
        }
        return out;
    }

    private static void assertPay(String out, String tip, boolean opens) {
        assertTrue(out, out.contains(tip));
        assertTrue(out, out.contains("screen com.game.sdk.ui.activities.PayActivity") == opens);
        assertTrue(out, out.contains(RESULT + "cancel")); // refused, or the pay page closed
    }

    @Test
    public void limitsPerAgeBand() throws Exception {
        String login = login("rnState 2", "rnLimitState 1", "minorPlayDays 1,2,3,4,5,6,7", "minorPlayHours 0-24")
                + host.run("tap ug_rn_tip_ok"); // the minors' rule, then the game
        // Before any real-name check the age counts as 0, which falls in the youngest band, where
        // any amount is refused.
        assertPay(tryPay(100), "未满8周岁的用户不能充值", false); // no real name: age 0
        age(12);
        // Prices are in hundredths: 5001 is 50.01, just over the single-order cap that 5000 on the
        // next line still meets.
        assertPay(tryPay(5001), "本次充值已超出限额。8周岁以上未满16周岁", false);
        assertPay(tryPay(5000), "根据国家防沉迷规定，8周岁以上未满16周岁", true);
        topUp(login, 15001); // paid this month: 150.01
        assertPay(tryPay(5000), "本次充值已超出限额。8周岁以上未满16周岁", false);
        age(17);
        assertPay(tryPay(10001), "本次充值已超出限额。16周岁以上未满18周岁", false);
        assertPay(tryPay(10000), "根据国家防沉迷规定，16周岁以上未满18周岁", true);
        topUp(login, 20000); // 350.01
        assertPay(tryPay(5000), "本次充值已超出限额。16周岁以上未满18周岁", false);
        age(18);
        // At 18 no limit applies: a 500.00 order opens the pay page, and the page itself is the
        // only text required.
        assertPay(tryPay(50000), "screen com.game.sdk.ui.activities.PayActivity", true);
    }
}
