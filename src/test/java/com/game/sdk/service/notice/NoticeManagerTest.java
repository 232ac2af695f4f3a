/*
 * Configures server notices for three positions and checks each one appears at its own point:
 * after init, after login, and before pay. Pay waits until its notice is closed. The second test
 * checks that with no notices configured, init, login and pay all go ahead without one.
 */
package com.game.sdk.service.notice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torsavia.gaiaadventure.AppTest;
import com.torsavia.gaiaadventure.GameStart;

import org.junit.Test;

public class NoticeManagerTest extends AppTest {

    static final String PAY = "unity pay {\"productID\":\"p1\",\"productName\":\"钻石\",\"price\":600,\"serverID\":\"s1\",\"roleID\":\"r1\"}";

    @Test
    public void noticesAfterInitAfterLoginAndBeforePay() throws Exception {
        String[] titles = {"开服公告", "登录公告", "充值公告"};
        // Positions start at 1, so titles[pos - 1] gives position 1 the first title.
        for (int pos = 1; pos <= 3; pos++) {
            GameStart.server().set("message." + pos + ".title", titles[pos - 1]);
            GameStart.server().set("message." + pos + ".content", "<p>公告内容" + pos + "</p>");
        }
        String out = host.run("set loginType silent", "tap 同意并继续", INIT, "screen");
        assertTrue(out, out.contains("ug_notice_title TextView \"开服公告\""));
        assertTrue(out, out.contains("ug_notice_content WebView \"<p>公告内容1</p>\""));

        // The init notice is closed first; the login notice then shows, after OnLoginSuc has
        // already been sent.
        out = host.run("tap ug_btn_close", "unity login", "screen");
        assertTrue(out, out.contains("OnLoginSuc"));
        assertTrue(out, out.contains("ug_notice_title TextView \"登录公告\""));
        assertTrue(out, out.contains("<p>公告内容2</p>"));

        // pay waits for the notice to close
        out = host.run("tap ug_btn_close", PAY, "screen");
        assertTrue(out, out.contains("ug_notice_title TextView \"充值公告\""));
        assertTrue(out, out.contains("<p>公告内容3</p>"));
        assertFalse(out, out.contains("PayActivity"));
        // Closing the pay notice lets the held pay go on to the pay page.
        out = host.run("tap ug_btn_close", "screen");
        assertTrue(out, out.contains("screen com.game.sdk.ui.activities.PayActivity"));
    }

    @Test
    public void noNoticeWhenTheServerHasNoneAndTheFlowsGoOn() throws Exception {
        String out = host.run("set loginType silent", "tap 同意并继续", INIT, "screen", "unity login", "screen", PAY, "screen");
        assertFalse(out, out.contains("ug_notice_title"));
        assertTrue(out, out.contains("OnLoginSuc"));
        assertTrue(out, out.contains("screen com.game.sdk.ui.activities.PayActivity"));
    }
}
