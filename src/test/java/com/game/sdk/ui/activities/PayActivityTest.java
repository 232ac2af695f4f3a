/*
 * Runs the game's pay call through PayActivity against the test server, with settings given at
 * login as "key value" strings. Each test reads the pay page from the screen dump and checks the
 * result the game receives (RESULT plus cp1, cancel or fail) and toasts. Paid states are forced on
 * the server with markPaid before the SDK checks the order. PayFlow supplies login, pay, topUp,
 * orderID and the result prefix.
 */
package com.game.sdk.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.sdk.service.pay.PayFlow;
import com.torsavia.gaiaadventure.GameStart;

import org.junit.Test;

import java.util.List;

/** The game's pay call through PayActivity, its pages and each pay plugin, against the server's billing. */
public class PayActivityTest extends PayFlow {

    /**
     * Each failure message holds the missing text and the whole output.
     */
    private static void assertHas(String out, String... texts) {
        for (String t : texts) {
            assertTrue(t + " in:\n" + out, out.contains(t));
        }
    }

    @Test
    public void payPageShowsTheServersMethodsAndDiscount() throws Exception {
        // Price 600 with discount 8 shows 4.80: 6.00 yuan times 0.8.
        login("payMethods alipay,wx", "payDiscount 8");
        assertHas(host.run(pay(600), "screen"), "screen com.game.sdk.ui.activities.PayActivity",
                "ug_pay_price TextView \"4.80\"", "ug_pay_curr_method TextView \"支付宝\"");
    }

    @Test
    public void methodListDialogChangesTheMethod() throws Exception {
        login("payMethods alipay,wx,coin");
        // The switch opens a list with one row per method the server allows.
        String out = host.run(pay(600), "tap ug_pay_method_switch", "screen");
        assertHas(out, "ug_pay_method_name TextView \"支付宝\"", "ug_pay_method_name TextView \"微信支付\"",
                "ug_pay_method_name TextView \"平台币\"");
        // With a coin balance of 0 the coins can't cover the order, so the pay button is disabled.
        assertHas(host.run("tap 平台币", "screen"), "ug_pay_curr_method TextView \"平台币\"",
                "ug_coin_desc TextView \"星币余额0（合0.00元），不足以支付本单", "ug_pay_ok Button \"立即支付\" disabled");
    }

    @Test
    public void prePayNoticeComesFirst() throws Exception {
        login("message.3.title 充值公告", "message.3.content 双倍返利");
        // The server's pre-pay notice shows before the pay page, and closing it leads there.
        assertHas(host.run(pay(600), "screen"), "ug_notice_title TextView \"充值公告\"", "双倍返利");
        assertHas(host.run("tap ug_btn_close", "screen"), "screen com.game.sdk.ui.activities.PayActivity");
    }

    @Test
    public void minorAgeCheckBeforePay() throws Exception {
        // A 12-year-old with real name and play-time limits, so the pay limits apply.
        login("rnState 2", "rnLoginState 1", "rnLimitState 1", "minorPlayDays 1,2,3,4,5,6,7", "minorPlayHours 0-24");
        String out = host.run("type ug_real_name 张三", "type ug_real_name_card " + idCard(12), "tap ug_real_name_ok",
                "tap ug_rn_tip_ok", "tap ug_rn_tip_ok");
        assertHas(out, "OnLoginSuc");
        // 6000 is 60 yuan, above the 50 yuan single-payment limit: the pay is refused and reported
        // as cancel.
        out = host.run(pay(6000), "screen", "tap ug_rn_tip_ok");
        assertHas(out, "本次充值已超出限额。8周岁以上未满16周岁的用户单次充值不超过50元", RESULT + "cancel");
        // 600 is within the limits: only the rules notice, then the pay page.
        out = host.run(pay(600), "screen", "tap ug_rn_tip_ok", "screen");
        assertHas(out, "8周岁以上未满16周岁的用户单次充值不超过50元，每月累计充值不超过200元",
                "screen com.game.sdk.ui.activities.PayActivity");
    }

    @Test
    public void wechatAppPayWithoutAndWithTheApp() throws Exception {
        login("payMethods wx");
        // With no WeChat app installed the pay fails at once.
        String out = host.run(pay(600), "tap ug_pay_ok");
        assertHas(out, "toast 未安装微信，请选择其他支付方式", RESULT + "fail");
        // "app wechat" installs the app, and "wechat-pay 0" answers with result code 0, which
        // counts as success, not cancel.
        out = host.run("app wechat", pay(600), "tap ug_pay_ok", "app wechat-pay 0");
        assertHas(out, RESULT + "cp1", "toast 支付成功");
        assertFalse(out, out.contains(RESULT + "cancel"));
    }

    @Test
    public void wechatH5PayChecksTheOrder() throws Exception {
        login("payMethods wxh5");
        String out = host.run("app wechat", pay(600), "tap ug_pay_ok", "screen");
        assertHas(out, "screen com.game.sdk.service.pay.weixin.h5.WXH5Activity", "type=wxh5&redirect_url=");
        // The order is marked paid on the server before the page is told to check it.
        GameStart.server().markPaid(orderID(out));
        assertHas(host.run("web payResult"), RESULT + "cp1");
    }

    @Test
    public void qrCodePayOnAnEmulator() throws Exception {
        // On a device reported as an emulator, WeChat pay is replaced by scan-to-pay.
        login("device.emulator 1", "payMethods wx");
        String out = host.run(pay(600), "screen", "tap ug_pay_ok", "screen");
        assertHas(out, "ug_pay_curr_method TextView \"扫码支付\"", "screen com.game.sdk.service.pay.qrcode.QRCodePayActivity",
                "type=qrcode&platform=android");
        GameStart.server().markPaid(orderID(out));
        assertHas(host.run("web payResult"), RESULT + "cp1");
    }

    @Test
    public void mihuaPayOpensTheBrowserThenChecksTheOrder() throws Exception {
        login("payMethods mihua");
        String out = host.run(pay(600), "tap ug_pay_ok", "screen");
        // The order opens in the browser, and the result page waits for the user to say it is
        // done.
        assertHas(out, "opened com.android.browser http://", "type=mihua", "ug_pay_result_ok Button \"我已完成支付\"");
        GameStart.server().markPaid(orderID(out));
        assertHas(host.run("tap ug_pay_result_ok"), RESULT + "cp1");
    }

    @Test
    public void resultPageChecksTheOrderAfterThePageIsRecreated() throws Exception {
        login("payMethods mihua");
        String out = host.run(pay(600), "tap ug_pay_ok");
        host.top().recreate(); // e.g. a rotation while the user pays in the browser
        GameStart.server().markPaid(orderID(out));
        // The recreated result page still knows the order and checks it.
        assertHas(host.run("screen", "tap ug_pay_result_ok"), "ug_pay_result_ok", RESULT + "cp1");
    }

    @Test
    public void resultPageRetryHelpAndCancel() throws Exception {
        login("payMethods mihua");
        // Retry returns to the pay page with its button.
        assertHas(host.run(pay(600), "tap ug_pay_ok", "tap ug_pay_result_retry", "screen"), "ug_pay_ok Button \"立即支付\"");
        assertHas(host.run("tap ug_pay_ok", "tap ug_pay_help", "screen"), "ug_help_qq TextView \"800000001\"");
        String out = host.run("tap ug_btn_back", "screen", "tap ug_btn_close");
        // Closing the result page without paying gives cancel and a toast.
        assertHas(out, "ug_pay_result_ok", RESULT + "cancel", "toast 支付已取消");
    }

    @Test
    public void helpPageShowsTheKefuAndGoesBack() throws Exception {
        login();
        assertHas(host.run(pay(600), "tap ug_pay_help", "screen"), "ug_help_wx TextView \"ugdev_kefu\"",
                "ug_help_phone TextView \"400-000-0001\"", "ug_help_qq TextView \"800000001\"");
        assertHas(host.run("tap ug_btn_back", "screen"), "ug_pay_ok Button \"立即支付\"");
    }

    @Test
    public void coinPayIsDoneAtOnce() throws Exception {
        // A top-up of 600 gives 60 coins (10 per yuan), so the order of 500 uses 50 of them.
        topUp(login("payMethods coin,wx"), 600);
        String out = host.run(pay(500), "screen", "tap ug_pay_ok");
        assertHas(out, "ug_coin_desc TextView \"星币余额60（合6.00元），本次将使用50星币\"", RESULT + "cp1");
    }

    @Test
    public void coinSupportOffsetsThePriceWithCoins() throws Exception {
        topUp(login("coinSupport 1", "payMethods wx"), 300);
        // 300 gives 30 coins, which offset 3.00 of the 5.00 price, leaving 2.00.
        String out = host.run(pay(500), "tap ug_coin_cost_switch", "screen", "tap ug_pay_ok");
        assertHas(out, "ug_coin_cost TextView \"使用30星币，抵扣3.00元\"", "ug_pay_total_price TextView \"¥ 2.00\"");
        List<String> calls = GameStart.server().calls();
        // The last server call is the order creation, which carries the coins used and their value
        // in cents.
        assertHas(calls.get(calls.size() - 1), "/order/create", "costCoinNum=30", "costPrice=300");
    }

    @Test
    public void sandboxPayCreatesAnOrderAndSucceeds() throws Exception {
        login("sandboxPay 1");
        // Adds clientAttemptId by replacing '}'. replace acts on every '}', so this fits only
        // while the pay JSON holds a single object.
        String out = host.run(pay(600).replace("}", ",\"clientAttemptId\":\"a1\"}"));
        assertHas(out, "toast 测试支付成功",
                RESULT + "{\"cpOrderID\":\"cp1\",\"clientAttemptId\":\"a1\",\"status\":\"succeeded\"}");
        // The sandbox order is created on the server with pay type 0.
        assertTrue(GameStart.server().calls().stream().anyMatch(c -> c.contains("/order/create") && c.contains("payType=0")));
    }

    @Test
    public void payBeforeLoginOnlyTips() throws Exception {
        // Without a login the pay call only shows a toast, and the game gets no result.
        String out = host.run("tap 同意并继续", INIT, pay(600), "screen");
        assertHas(out, "toast 请先登录", "screen com.xxx.sdk.SDKUnityActivity");
        assertFalse(out, out.contains(RESULT));
    }
}
