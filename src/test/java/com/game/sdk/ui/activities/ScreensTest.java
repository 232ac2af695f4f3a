/*
 * Drives the SDK's screens through the host's text steps and checks what the "screen" step prints:
 * the login pages and their registration checks, the saved-account flow, the logged-in pages (user
 * center, pay, ID card, phone bind) and the update prompts. Each test starts from the app that
 * AppTest boots fresh, consents and initialises with enterGame or INIT, then sends engine calls,
 * taps and key presses. Checks go through assertShows, which only asks that each expected fragment
 * occurs somewhere in the printed text, so line order and extra lines never fail a test.
 */
package com.game.sdk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.data.UUser;
import com.game.sdk.service.idcard.IDCardManager;
import com.game.sdk.service.idcard.IIDCardListener;
import com.game.sdk.store.AccountStore;
import com.torsavia.gaiaadventure.AppTest;
import com.torsavia.gaiaadventure.GameStart;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

    /**
     * Uses the whole printed output as the failure message, so a missing fragment shows the full
     * screen dump it was looked for in.
     */
    private void assertShows(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out, out.contains(part));
        }
    }

    /**
     * Answers the most recent toast after the steps settle; if these steps show no toast, the text
     * is whichever toast came last before them.
     */
    private String toast(String... steps) throws Exception {
        host.run(steps);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginPagesOpenAndBackOnTheFirstPageKeepsTheLogin() throws Exception {
        enterGame();
        String out = host.run("unity login", "screen");
        assertShows(out, "screen com.game.sdk.ui.activities.LoginActivity", "ug_phone_num", "ug_login_ok Button \"下一步\"",
                "ug_password_login", "ug_auto_register", "ug_protocol_check CheckBox unchecked", "《用户协议》和《隐私政策》");
        Activity login = host.top();
        out = host.run("back", "screen");
        // Back on the first login page must not finish the activity: the same instance is checked
        // to be alive and still showing the phone field.
        assertFalse(login.isFinishing());
        assertShows(out, "screen com.game.sdk.ui.activities.LoginActivity", "ug_phone_num");

        out = host.run("tap ug_password_login", "screen");
        assertShows(out, "ug_login_username", "ug_login_password", "ug_password_switch", "ug_login_register",
                "ug_login_forget_password", "ug_login_ok Button \"登录\"");
        out = host.run("tap ug_login_register", "screen");
        assertShows(out, "ug_register_username", "ug_register_password", "ug_protocol_check", "ug_register_ok",
                "ug_back_login");

        // the registration checks, in their order
        assertEquals("请输入账号", toast("tap ug_register_ok"));
        // The fields keep their text between these calls, so each step fills only what moves the
        // form past one more check: here a username and no password gives the password tip.
        assertEquals("请输入密码", toast("type ug_register_username abc123x", "tap ug_register_ok"));
        // A username that starts with a digit ("1abc23") fails the format check even though the
        // password is valid.
        assertEquals("账号需为6-20位，以字母开头，只含字母、数字和下划线",
                toast("type ug_register_username 1abc23", "type ug_register_password 123456", "tap ug_register_ok"));
        // A valid username with a five-character password fails the length check, which comes
        // after the format check.
        assertEquals("密码长度需为6-20位",
                toast("type ug_register_username abc123x", "type ug_register_password 12345", "tap ug_register_ok"));
        // The username "abc123x" is still in its field from the previous call; with a
        // six-character password and the consent box unticked, the consent tip is the last check
        // left.
        assertEquals("请先阅读并勾选同意《用户协议》和《隐私政策》",
                toast("type ug_register_password 123456", "tap ug_register_ok"));

        // Back from the register page returns to the password page, which holds the
        // forgot-password link.
        out = host.run("back", "tap ug_login_forget_password", "screen");
        assertShows(out, "screen com.game.sdk.ui.activities.FindPasswordActivity", "找回密码", "ug_btn_close",
                "ug_find_by_phone", "ug_find_by_other");
        // Opens each find option and backs out of it, ending on the select page; the output
        // collects all three dumps, so the phone field and the help contacts are both in it.
        out = host.run("tap ug_find_by_phone", "screen", "back", "tap ug_find_by_other", "screen", "back", "screen");
        assertShows(out, "ug_find_pwd_phone_num", "ug_find_pwd_next", "ug_help_wx", "ug_help_qq", "ug_help_phone");
        // Back on the select page is its close button: back to the login
        out = host.run("back", "screen");
        assertShows(out, "screen com.game.sdk.ui.activities.LoginActivity", "ug_phone_num");
    }

    @Test
    public void savedAccountOpensAutoLoginQuickLoginAndTheAccountList() throws Exception {
        enterGame();
        // The modulo keeps the name and uid short and unlikely to clash with a saved account of an
        // earlier test; a nanoTime ending in 123456 gives "user123456".
        String name = "user" + System.nanoTime() % 1000000;
        UUser user = new UUser("9" + System.nanoTime() % 100000, name, name, 0, 0, 0, 18, "token", "");
        user.setLoginType(1);
        // With an account already saved, the login call opens the auto-login dialog instead of the
        // login page.
        AccountStore.getInstance().saveAccount(user);
        String out = host.run("unity login", "screen");
        assertShows(out, "screen com.game.sdk.ui.activities.dialog.AutoLoginDialog",
                "ug_auto_login_username TextView \"" + name + "\"", "ug_login_switch");
        out = host.run("tap ug_login_switch", "screen");
        assertShows(out, "screen com.game.sdk.ui.activities.LoginActivity", "btn_curr_account",
                "ug_selected_account TextView \"" + name + "\"", "ug_last_time", "ug_login_ok", "ug_other_login");
        out = host.run("tap btn_curr_account", "screen");
        assertShows(out, "ug_btn_remove", "ug_account_list", "ug_account_name TextView \"" + name + "\"",
                "ug_account_last_time");
        // a rotation recreates the page and the list the system restores
        host.top().recreate();
        out = host.run("screen");
        // A step that throws prints "error:" instead of failing, so this check is what catches a
        // crash while the list is restored.
        assertFalse(out, out.contains("error:"));
        assertShows(out, "ug_account_list", "ug_account_name TextView \"" + name + "\"");
    }

    @Test
    public void loggedInScreensOpenAndBackOnThePayPageCancels() throws Exception {
        enterGame();
        // The consent box must be ticked before auto-register works; closing the page that shows
        // the new username and password finishes the login and brings up the floating icon.
        String out = host.run("unity login", "tap ug_protocol_check", "tap ug_auto_register", "screen", "tap ug_close", "screen");
        assertShows(out, "ug_username TextView", "ug_password TextView", "OnLoginSuc", "ug_sdk_floating_icon");
        out = host.run("unity showUserCenter", "screen", "tap ug_close_drawer");
        assertShows(out, "screen com.game.sdk.ui.activities.dialog.UserCenterDrawerDialog", "ug_webview_wrapper",
                "ug_close_drawer");

        // Price 600 shows as "6.00", that is 600 divided by 100 with two decimals; the final back
        // closes the method list, not the pay page.
        out = host.run("unity pay {\"productID\":\"p1\",\"productName\":\"gems\",\"price\":600,\"serverID\":\"s1\","
                + "\"roleID\":\"r1\",\"cpOrderID\":\"cp1\"}", "screen", "tap ug_pay_method_switch", "screen", "back");
        assertShows(out, "screen com.game.sdk.ui.activities.PayActivity", "ug_pay_price TextView \"6.00\"",
                "ug_pay_curr_method", "ug_pay_ok", "ug_pay_help", "ug_btn_close", "ug_pay_method_list");
        Activity pay = host.top();
        // The help page's back returns to the pay page, which stays alive.
        out = host.run("tap ug_pay_help", "screen", "back", "screen");
        assertShows(out, "ug_help_qq", "ug_pay_ok");
        assertFalse(pay.isFinishing());
        // Back on the first page is the close button: the payment ends with its result
        out = host.run("back");
        assertShows(out, "OnPayResult cancel");

        // The game's activity is looked up in the host's activity stack; the ID-card page is
        // started directly from it with a listener that ignores both outcomes.
        Activity game = host.find("com.xxx.sdk.SDKUnityActivity");
        IDCardManager.getInstance().startIDCardActivity(game, new IIDCardListener() {
            @Override
            public void onIDCardVerifySuccess(UUser user) {
            }

            @Override
            public void onIDCardVerifyCanceled(UUser user) {
            }
        });
        // (steps settle after themselves: the first screen only lets the new activity start)
        out = host.run("screen", "screen", "back", "screen");
        assertShows(out, "screen com.game.sdk.ui.activities.IDCardActivity", "ug_real_name", "ug_real_name_card",
                "ug_real_name_ok");
        // Takes only the output after the last "> screen" echo, proving the ID-card page is still
        // on top after the back key.
        assertShows(out.substring(out.lastIndexOf("> screen")), "screen com.game.sdk.ui.activities.IDCardActivity");

        // The bind extra makes LoginActivity open on its phone-bind page; the step does not go
        // through a "unity" call.
        game.startActivity(new Intent(game, LoginActivity.class).putExtra(LoginActivity.EXTRA_DIRECT_PHONE_BIND, true));
        out = host.run("screen", "screen");
        assertShows(out, "screen com.game.sdk.ui.activities.LoginActivity", "ug_bind_phone_num", "ug_bind_send_code",
                "ug_bind_sms_code", "ug_bind_ok", "ug_btn_close");
    }

    @Test
    public void updateAndConfirmDialogsOpen() throws Exception {
        // The server is shared by every test in the run, so its version code is put back to 1 in
        // finally even when an assertion fails.
        try {
            host.run("set version.versionCode 999", "set version.versionName 9.9.9",
                    "set version.url http://127.0.0.1/game.apk", "tap 同意并继续");
            // The "tap" update type sends the OK button through the com.taptap package; none is
            // installed here, so OK ends in the cancel-and-retry prompt checked below.
            GlobalConfig.getInstance().getLocalConfigs().put("ug.version.update.type", "tap");
            // INIT runs after the server settings, since the version check is made at init.
            String out = host.run(INIT, "screen", "tap ug_update_ok", "screen");
            assertShows(out, "ug_update_content TextView \"发现新版本9.9.9，是否立即更新？\"", "ug_update_cancel", "ug_update_ok",
                    "ug_confirm_content TextView \"您已取消更新，是否重新更新？\"", "ug_confirm_ok",
                    "ug_confirm_cancel");
        } finally {
            GameStart.server().set("version.versionCode", "1");
        }
    }
}
