/*
 * Covers logins that finish outside the SDK's own forms: TapTap and its auto-login, QQ and WeChat
 * answers from their apps, and one-click login by the device's phone number. Device state such as
 * the TapTap account or phone number lives in system properties, which clearDevice removes after
 * each test. A random eight-digit id makes each run's accounts, phones and codes distinct from
 * those of earlier runs on the same server. loggedIn parses the user from the first OnLoginSuc.
 * recorder captures a listener's results for calls made straight on the LoginManager.
 */
package com.game.sdk.service.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.sdk.data.UUser;
import com.torsavia.gaiaadventure.AppTest;
import com.torsavia.gaiaadventure.GameStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Logins through other apps and services: TapTap, QQ, WeChat, one-click (AliYun number auth). */
public class SocialLoginTest extends AppTest {
    private static final String NO_TAP_ACCOUNT =
            "OnTapAutoLoginUnavailable {\"message\":\"TapTap auto login account is unavailable\"}";

    /**
     * %08d pads the random number to eight digits, so 42 becomes 00000042, and a three-digit
     * prefix always gives an eleven-digit phone string.
     */
    private final String id = String.format("%08d", new Random().nextInt(100_000_000));

    @After
    public void clearDevice() {
        // Clearing these keeps a TapTap account or phone number set in one test out of the next.
        System.clearProperty("device.taptap.account");
        System.clearProperty("device.phone.number");
    }

    /** The user the game received in the first OnLoginSuc of out. */
    private static JSONObject loggedIn(String out) throws Exception {
        // The greedy match runs to the last closing brace on the same line, because the dot does
        // not cross a newline. find stops at the first OnLoginSuc.
        Matcher m = Pattern.compile("OnLoginSuc (\\{.*\\})").matcher(out);
        assertTrue(out, m.find());
        return new JSONObject(m.group(1));
    }

    /** The login page with its protocol box ticked, with these switches on. */
    private String loginPage(String... switches) throws Exception {
        for (String s : switches) {
            // Each switch is turned on in the server's settings before the game starts.
            host.run("set " + s + " 1");
        }
        // Returns everything printed from entering the game through the ticked login page.
        return enterGame() + host.run("unity login", "tap ug_protocol_check");
    }

    @Test
    public void tapLoginThenAutoLoginUntilForgotten() throws Exception {
        String out = host.run("set tapLoginStateNew 1", "set device.taptap.account tap" + id) + enterGame()
                + host.run("unity tapLogin");
        JSONObject user = loggedIn(out);
        // The fresh id gives a TapTap account the server has not seen, so it reports a new
        // account.
        assertEquals("1", user.getString("newAccount"));

        // After the logout, auto-login brings back the same user with the same token, without a
        // new TapTap login.
        JSONObject again = loggedIn(host.run("unity logout", "unity tryTapAutoLogin"));
        assertEquals(user.getString("userID"), again.getString("userID"));
        assertEquals(user.getString("token"), again.getString("token"));

        // After forgetTapAutoLogin, auto-login has no stored account to use and reports it
        // unavailable.
        out = host.run("unity logout", "unity forgetTapAutoLogin", "unity tryTapAutoLogin");
        assertTrue(out, out.contains(NO_TAP_ACCOUNT));
    }

    @Test
    public void tapAutoLoginDuringAPendingLoginIsRefusedToItsOwnCallerOnly() throws Exception {
        host.run("set tapLoginStateNew 1", "set device.taptap.account tap" + id);
        enterGame();
        // Leaves a known TapTap account logged out, so the next tapLogin is an ordinary pending
        // login.
        host.run("unity tapLogin", "unity logout");
        List<String> pending = new ArrayList<>();
        List<String> second = new ArrayList<>();
        // The three calls run back to back before any host step, so both auto-login attempts
        // arrive while this tapLogin is still pending.
        LoginManager.getInstance().tapLogin(host.top(), recorder(pending));
        LoginManager.getInstance().tryTapAutoLogin(host.top(), recorder(second));
        LoginManager.getInstance().tryTapAutoLogin(host.top(), recorder(second));
        host.run("screen");
        String refused = "failed 1 SDK is already processing another login request";
        // Both refusals go to the second listener only; the pending login's listener still gets
        // its single success once the screen step lets it finish.
        assertEquals(List.of(refused, refused), second);
        assertEquals(List.of("success"), pending);
    }

    private static ILoginListener recorder(List<String> results) {
        return new ILoginListener() {
            @Override
            public void onLoginSuccess(UUser user) {
                results.add("success");
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                results.add("failed " + code + " " + msg);
            }
        };
    }

    @Test
    public void tapLoginOffInConfigFailsAtOnce() throws Exception {
        String out = host.run("set device.taptap.account tap" + id) + enterGame() + host.run("unity tapLogin");
        assertTrue(out, out.contains("OnLoginFailed {\"code\":1,\"message\":\"TapTap login is disabled in U8SDK configuration\"}"));
        // No request carried the TapTap account: the refusal comes before any server call.
        assertFalse(GameStart.server().calls().stream().anyMatch(c -> c.contains("tap" + id)));
    }

    @Test
    public void tapLoginCancelBindAndAutoLoginPreconditions() throws Exception {
        // no TapTap account on the device: the user cancels, and the game may try again
        String out = host.run("set tapLoginStateNew 1", "set loginType silent", "set bindState 1",
                "set device.taptap.account") + enterGame() + host.run("unity tapLogin");
        // With the device account set to no value, tapLogin ends in the canceled failure with code
        // 2.
        assertTrue(out, out.contains("OnLoginFailed {\"code\":2,\"message\":\"TapTap login canceled\"}"));

        // a new TapTap account without a phone binds one first, then reaches the game
        String phone = "137" + id;
        // After the code is sent, the bind page waits with its OK button on screen, and no login
        // has been reported yet.
        out = host.run("set device.taptap.account tap" + id, "unity tapLogin", "screen",
                "type ug_bind_phone_num " + phone, "tap ug_bind_send_code");
        assertTrue(out, out.contains("ug_bind_ok Button") && !out.contains("OnLoginSuc"));
        // lastSmsCode reads the code the fake server sent to this phone, so the bind can be
        // completed.
        out = host.run("type ug_bind_sms_code " + GameStart.server().lastSmsCode(phone), "tap ug_bind_ok");
        String uid = loggedIn(out).getString("userID");

        // auto-login only from the init state, and only for a last account of TapTap
        out = host.run("unity tryTapAutoLogin");
        assertTrue(out, out.contains("OnTapAutoLoginUnavailable {\"message\":\"sdk is not ready for TapTap auto login\"}"));
        // A guest login in between makes the last account a guest one, so auto-login finds no
        // TapTap account even though TapTap was used before.
        out = host.run("unity logout", "unity login", "unity logout", "unity tryTapAutoLogin");
        assertTrue(out, loggedIn(out).getString("username").startsWith("guest") && out.contains(NO_TAP_ACCOUNT));

        // an expired token: unavailable, and TapTap login still works after it
        out = host.run("unity tapLogin", "unity logout", "set tokenExpireSeconds -1", "unity tryTapAutoLogin");
        assertTrue(out, out.contains("OnTapAutoLoginUnavailable {\"message\":\"token invalid or expired\"}"));
        // A full TapTap login still reaches the user that was bound earlier.
        assertEquals(uid, loggedIn(host.run("unity tapLogin")).getString("userID"));
    }

    @Test
    public void qqLoginWithTheQQAppsAnswer() throws Exception {
        loginPage("qqLoginState");
        // The first app command makes QQ present; the second delivers QQ's answer carrying this
        // run's account id.
        String out = host.run("app qq", "tap ug_qq_login", "app qq qq" + id);
        assertEquals("1", loggedIn(out).getString("newAccount"));
        assertTrue(GameStart.server().calls().stream().anyMatch(c -> c.contains("/user/qqLogin") && c.contains("qq" + id)));
    }

    @Test
    public void qqLoginWithoutQQOrCancelledStaysOnTheLoginPage() throws Exception {
        loginPage("qqLoginState");
        String out = host.run("tap ug_qq_login", "app qq", "tap ug_qq_login", "app qq cancel", "screen");
        // The two toasts come back to back: with no QQ app, the first tap fails at once.
        assertTrue(out, out.contains("toast 未安装QQ，请安装后再试\ntoast 第三方登录失败，请重试"));
        assertTrue(out, out.contains("> app qq cancel\ntoast 第三方登录失败，请重试"));
        assertTrue(out, out.contains("screen com.game.sdk.ui.activities.LoginActivity") && !out.contains("OnLogin"));
        // a later answer still reaches the login
        loggedIn(host.run("tap ug_qq_login", "app qq qq" + id));
    }

    @Test
    public void weChatLoginWithoutThenWithTheWeChatApp() throws Exception {
        loginPage("wxLoginState");
        String out = host.run("tap ug_wx_login");
        assertTrue(out, out.contains("toast 未安装微信，请安装后再试"));
        // The same code must reach the server's WeChat login, which the check below confirms.
        out = host.run("app wechat", "tap ug_wx_login", "app wechat code" + id);
        assertEquals("1", loggedIn(out).getString("newAccount"));
        assertTrue(GameStart.server().calls().stream().anyMatch(c -> c.contains("/user/wxLogin") && c.contains("code" + id)));
    }

    @Test
    public void weChatAnswersOnlyCountForALoginAskedFor() throws Exception {
        loginPage("wxLoginState");
        // an answer with no login asked for, then the user's cancel: the login page stays
        String out = host.run("app wechat", "app wechat code" + id, "tap ug_wx_login", "app wechat -2", "screen");
        assertTrue(out, out.contains("> app wechat -2\ntoast 第三方登录失败，请重试"));
        assertTrue(out, out.contains("screen com.game.sdk.ui.activities.LoginActivity") && !out.contains("OnLogin"));
        // The unasked-for code was never sent to the server.
        assertFalse(GameStart.server().calls().stream().anyMatch(c -> c.contains("code" + id)));
        loggedIn(host.run("tap ug_wx_login", "app wechat code" + id));
    }

    @Test
    public void oneClickLoginWithThisDevicesNumber() throws Exception {
        String phone = "138" + id;
        String out = host.run("set oneLoginState 1", "set device.phone.number " + phone) + enterGame()
                + host.run("unity login");
        // The device's phone number becomes the username of the one-click account.
        assertEquals(phone, loggedIn(out).getString("username"));
    }

    @Test
    public void oneClickLoginFromTheLoginPageWhenNotTheEntry() throws Exception {
        String phone = "136" + id;
        // With loginEntryType 2, login opens the ordinary login page instead of going straight to
        // one-click, and no result is reported yet.
        String out = host.run("set device.phone.number " + phone, "set loginEntryType 2") + loginPage("oneLoginState")
                + host.run("screen");
        assertTrue(out, out.contains("screen com.game.sdk.ui.activities.LoginActivity") && !out.contains("OnLogin"));
        // Tapping the one-click button on that page logs in with the device's number.
        assertEquals(phone, loggedIn(host.run("tap ug_one_login")).getString("username"));
    }
}
