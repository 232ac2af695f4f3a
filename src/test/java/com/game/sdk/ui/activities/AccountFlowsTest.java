/*
 * Runs each account flow of the login activity against the test server, from the game's login call
 * to the OnLoginSuc it receives: phone and SMS, username registration and password login, guest
 * accounts, the saved-account quick login and auto-login dialog, phone binding, real-name checks,
 * password reset, help and agreement pages. Tests change server settings through config, and an
 * @After step puts each changed key back from the settings file. Random phone numbers and
 * usernames give each test accounts that are new to the server. Results are read from the host's
 * text output with regular expressions and from the latest toast.
 */
package com.game.sdk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.game.sdk.service.idcard.AgeLimitManager;
import com.game.sdk.store.AccountStore;
import com.game.sdk.ui.activities.dialog.AutoLoginDialog;
import com.torsavia.gaiaadventure.AppTest;
import com.torsavia.gaiaadventure.GameStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.SdkServer;

/** The login job's account flows, from the game's `unity login` to OnLoginSuc, and the rules they rest on. */
public class AccountFlowsTest extends AppTest {
    /**
     * Source of the random digits in the generated phone numbers and usernames.
     */
    private static final Random RANDOM = new Random();
    /**
     * Keys set through config during one test; restoreConfig resets only these.
     */
    private final Set<String> changed = new HashSet<>();

    /** Server settings for this test; put back to the settings file's values afterwards. */
    private void config(String... keyValues) {
        // Arguments come in key, value pairs; an odd count makes the last key read past the end of
        // the array.
        for (int i = 0; i < keyValues.length; i += 2) {
            changed.add(keyValues[i]);
            GameStart.server().set(keyValues[i], keyValues[i + 1]);
        }
    }

    @After
    public void restoreConfig() throws Exception {
        // Reloads the server's settings file on every restore. A changed key that the file lacks
        // is set back with a null value.
        Properties file = new Properties();
        try (InputStream in = SdkServer.class.getResourceAsStream("online-config.properties")) {
            file.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        for (String key : changed) {
            GameStart.server().set(key, file.getProperty(key));
        }
    }

    private static String phone() {
        // "13" plus nine zero-padded digits makes an 11-digit mobile number, for example
        // "13000000042".
        return "13" + String.format("%09d", RANDOM.nextInt(1_000_000_000));
    }

    private static String username() {
        // "acct" plus eight zero-padded digits, for example "acct00001234".
        return "acct" + String.format("%08d", RANDOM.nextInt(100_000_000));
    }

    /** A valid ID card number of someone born on that day. */
    private static String idCard(LocalDate birth) {
        // The 17 digits are the area code 110101, the birth date as yyyyMMdd and the sequence 451.
        // The weights and the check table "10X98765432" are those of the national ID number
        // checksum: a sum with remainder 2 gives check character 'X'.
        String base = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "451";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (base.charAt(i) - '0') * weights[i];
        }
        return base + "10X98765432".charAt(sum % 11);
    }

    /** The JSON of the OnLoginSuc that the game received in out. */
    private static JSONObject loginSuc(String out) throws Exception {
        // Greedy up to the last '}' on that line, and the first line that matches wins. With
        // several logins in one output, the earliest is returned.
        Matcher m = Pattern.compile("OnLoginSuc (\\{.*\\})").matcher(out);
        assertTrue(out, m.find());
        return new JSONObject(m.group(1));
    }

    private static String shown(String out, String id) {
        // Screen dump lines read as id, view class, then the quoted text; the id goes into the
        // pattern as it stands.
        Matcher m = Pattern.compile(id + " \\w+ \"([^\"]*)\"").matcher(out);
        assertTrue(out, m.find());
        return m.group(1);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String code(String phone) {
        // The code the test server last sent to that number, so it must be read after the send
        // step.
        return GameStart.server().lastSmsCode(phone);
    }

    /** From the phone page: the number, the agreement, "next", then the code on the second page. */
    private String phoneLogin(String phone) throws Exception {
        // Step one ends on the code page; the code is read only after "next" has made the server
        // send it.
        host.run("type ug_phone_num " + phone, "tap ug_protocol_check", "tap ug_login_ok");
        return host.run("type ug_sms_code " + code(phone), "tap ug_sms_ok");
    }

    private String register(String name) throws Exception {
        return host.run("unity login", "tap ug_password_login", "tap ug_login_register",
                "type ug_register_username " + name, "type ug_register_password secret123", "tap ug_protocol_check",
                "tap ug_register_ok");
    }

    private String guest() throws Exception {
        return host.run("tap ug_protocol_check", "tap ug_auto_register", "tap ug_close");
    }

    /** Settles until the game receives OnLoginSuc (the auto-login dialog waits two seconds first). */
    private String untilLogin() throws Exception {
        String out = "";
        // At most ten screen dumps, stopping once OnLoginSuc appears. The output is collected so
        // callers can also check which pages were shown on the way.
        for (int i = 0; i < 10 && !out.contains("OnLoginSuc"); i++) {
            out += host.run("screen");
        }
        return out;
    }

    @Test
    public void phoneAndSmsCodeOnTwoPages() throws Exception {
        enterGame();
        String phone = phone();
        String out = host.run("unity login", "type ug_phone_num " + phone, "tap ug_protocol_check", "tap ug_login_ok",
                "screen");
        // The server logs each sent SMS as "SMS <phone> <code>" in the output.
        assertTrue(out, out.contains("SMS " + phone + " " + code(phone)));
        // The second page masks the middle four digits: the first three, four stars, then digits 8
        // to 11.
        assertTrue(out, out.contains("验证码已发送至 " + phone.substring(0, 3) + "****" + phone.substring(7)));
        JSONObject user = loginSuc(host.run("type ug_sms_code " + code(phone), "tap ug_sms_ok"));
        assertEquals(phone, user.getString("username"));
        assertEquals("1", user.getString("newAccount"));
        assertFalse(user.getString("token").isEmpty());
    }

    @Test
    public void registerWithUsernameAndPassword() throws Exception {
        enterGame();
        String name = username();
        JSONObject user = loginSuc(register(name));
        assertEquals("注册成功", toast());
        assertEquals(name, user.getString("username"));
        assertEquals("1", user.getString("newAccount"));
    }

    @Test
    public void usernameAndPasswordOnTheMainPageOfEntryType3() throws Exception {
        // Entry type 3 puts the username and password login on the first page, with register
        // reached from it.
        config("loginEntryType", "3");
        enterGame();
        String name = username();
        String uid = loginSuc(host.run("unity login", "tap ug_goto_register", "type ug_register_username " + name,
                "type ug_register_password secret123", "tap ug_protocol_check", "tap ug_register_ok")).getString("userID");
        host.run("unity logout", "unity login", "tap ug_other_login", "tap ug_protocol_check",
                "type ug_login_username " + name, "type ug_login_password wrong123", "tap ug_login_ok");
        // A wrong password gives the server's message as a toast and no login, so the test can
        // type the right one on the same page.
        assertEquals("wrong username or password", toast());
        JSONObject user = loginSuc(host.run("type ug_login_password secret123", "tap ug_login_ok"));
        assertEquals(uid, user.getString("userID"));
        // Logging in again reaches the same uid, now reported as not new.
        assertEquals("0", user.getString("newAccount"));
    }

    @Test
    public void guestAutoRegisterShowsCredentialsThatLogIn() throws Exception {
        enterGame();
        host.run("unity login", "tap ug_auto_register");
        // Without the agreement box ticked, guest registration only shows this toast.
        assertEquals("请先阅读并勾选同意《用户协议》和《隐私政策》", toast());
        String page = host.run("tap ug_protocol_check", "tap ug_auto_register", "screen");
        // The credentials shown on the guest page are read from the same screen dump and reused
        // below.
        String name = shown(page, "ug_username");
        JSONObject user = loginSuc(host.run("tap ug_close"));
        assertEquals(name, user.getString("username"));
        String out = host.run("unity logout", "unity login", "tap ug_other_login", "tap ug_password_login",
                "type ug_login_username " + name, "type ug_login_password " + shown(page, "ug_password"), "tap ug_login_ok");
        assertEquals(user.getString("userID"), loginSuc(out).getString("userID"));
    }

    @Test
    public void quickLoginPicksAndDeletesSavedAccounts() throws Exception {
        enterGame();
        // The output of the two runs is joined so that loginSuc can find the event wherever it was
        // printed.
        JSONObject first = loginSuc(host.run("unity login") + guest());
        // With a saved account, login opens the quick page first, so "other login" reaches the
        // page with the guest button.
        JSONObject second = loginSuc(host.run("unity logout", "unity login", "tap ug_other_login") + guest());
        String out = host.run("unity logout", "unity login", "screen");
        // The quick page preselects the account used last.
        assertEquals(second.getString("username"), shown(out, "ug_selected_account"));
        out = host.run("tap btn_curr_account", "tap " + first.getString("username"), "screen");
        assertEquals(first.getString("username"), shown(out, "ug_selected_account"));
        JSONObject user = loginSuc(host.run("tap ug_login_ok"));
        assertEquals(first.getString("userID"), user.getString("userID"));
        assertEquals("0", user.getString("newAccount"));

        // delete the shown account (the last used), then the only one left
        out = host.run("unity logout", "unity login", "tap btn_curr_account", "tap ug_btn_remove", "tap ug_del_button",
                "screen");
        assertFalse(out, out.contains(first.getString("username")));
        assertEquals(second.getString("username"), shown(out, "ug_account_name"));
        // With the last saved account deleted, the login page falls back to the phone page. It has
        // no back button because there is no quick page to go back to.
        out = host.run("tap ug_del_button", "screen");
        assertTrue(out, out.contains("screen com.game.sdk.ui.activities.LoginActivity") && out.contains("ug_phone_num"));
        assertFalse(out, out.contains("ug_login_back"));
        // The deletions are also removed from the store, not just from the list.
        assertEquals(0, AccountStore.getInstance().getAccountSize());
        // Back shows the quick page with no account: its login falls back to the phone page
        out = host.run("back", "tap ug_login_ok", "screen");
        assertFalse(out, out.contains("error:"));
        assertTrue(out, out.contains("ug_phone_num"));
    }

    @Test
    public void autoLoginDialogOnTheNextLogin() throws Exception {
        enterGame();
        JSONObject first = loginSuc(host.run("unity login") + guest());
        String out = host.run("unity login", "screen");
        // A saved session makes the next login show the auto-login dialog with that account's
        // name.
        assertEquals(first.getString("username"), shown(out, "ug_auto_login_username"));
        // the server's account still needs a real name, but the real-name page is off (rnState 0)
        out = untilLogin();
        assertFalse(out, out.contains("IDCardActivity"));
        assertEquals(first.getString("userID"), loginSuc(out).getString("userID"));
        // "switch account" in the dialog: the quick-login page instead
        out = host.run("unity login", "tap ug_login_switch", "screen");
        // The quick page shows, and no login event comes from the cancelled auto-login.
        assertTrue(out, out.contains("btn_curr_account") && !out.contains("OnLoginSuc"));
    }

    @Test
    public void autoLoginDialogWithNoSavedAccountStillClosesAndSwitches() throws Exception {
        enterGame();
        // An array so the listener lambda can write the result.
        boolean[] switched = {false};
        // A dialog made with no account exercises the case the quick page never passes.
        AutoLoginDialog dialog = new AutoLoginDialog(host.top(), null);
        dialog.setChangeAccountListener((clearAccount, showLoginView) -> switched[0] = showLoginView);
        dialog.show();
        host.run("tap ug_login_switch");
        assertTrue(switched[0] && !dialog.isShowing());
        AutoLoginDialog waiting = new AutoLoginDialog(host.top(), null);
        waiting.show();
        // Waits past the dialog's two-second delay; with nothing to log in, it must still close
        // itself.
        host.run("wait 3");
        assertFalse(waiting.isShowing());
    }

    @Test
    public void smsLoginOnOnePage() throws Exception {
        config("loginEntryType", "3");
        enterGame();
        String phone = phone();
        String out = host.run("unity login", "tap ug_protocol_check", "tap ug_sms_login",
                "type ug_sms_login_phone_num " + phone, "tap ug_sms_login_send", "screen");
        // After sending, the button counts down from 60 seconds and is disabled.
        assertTrue(out, out.contains("SMS " + phone) && out.contains("ug_sms_login_send TextView \"60秒后重新发送\" disabled"));
        JSONObject user = loginSuc(host.run("type ug_sms_login_code " + code(phone), "tap ug_sms_login_ok"));
        assertEquals(phone, user.getString("username"));
    }

    @Test
    public void phoneBindAfterLogin() throws Exception {
        // bindState 1 puts a phone-binding page between registration and OnLoginSuc.
        config("bindState", "1");
        enterGame();
        String out = register(username()) + host.run("screen");
        assertFalse(out, out.contains("OnLoginSuc"));
        assertTrue(out, out.contains("ug_bind_phone_num"));
        String phone = phone();
        host.run("type ug_bind_phone_num " + phone, "tap ug_bind_send_code");
        // OnLoginSuc arrives only after the bind step succeeds.
        String uid = loginSuc(host.run("type ug_bind_sms_code " + code(phone), "tap ug_bind_ok")).getString("userID");
        // the server holds the number: a phone login now reaches the same account
        out = host.run("unity logout", "unity login", "tap ug_other_login");
        assertEquals(uid, loginSuc(phoneLogin(phone)).getString("userID"));
    }

    @Test
    public void realNameAfterLoginTellsAMinorTheRules() throws Exception {
        // Every weekday and hours 0-24, so the minor's allowed play time covers whatever moment
        // the test runs.
        config("rnState", "1", "rnLoginState", "1", "minorPlayDays", "1,2,3,4,5,6,7", "minorPlayHours", "0-24");
        enterGame();
        String out = register(username()) + host.run("screen");
        // The real-name page is mandatory here: no close button and no login yet.
        assertTrue(out, out.contains("ug_real_name_card") && !out.contains("ug_btn_close") && !out.contains("OnLoginSuc"));
        out = host.run("type ug_real_name 张三", "type ug_real_name_card " + idCard(LocalDate.now().minusYears(12)),
                "tap ug_real_name_ok", "screen");
        // A 12-year-old gets the 8-to-16 rules notice, and the login waits until it is confirmed.
        assertTrue(out, out.contains("属于8周岁以上未满16周岁的未成年人") && !out.contains("OnLoginSuc"));
        loginSuc(host.run("tap ug_rn_tip_ok"));
    }

    @Test
    public void anAdultAfterAMinorHasNoClockCountingDownTheMinorsTime() throws Exception {
        // rnLimitState 1 also turns on the minor's play-time limit, which runs a timer.
        config("rnState", "1", "rnLoginState", "1", "rnLimitState", "1", "minorPlayDays", "1,2,3,4,5,6,7",
                "minorPlayHours", "0-24");
        enterGame();
        register(username());
        // Two tip confirmations: the rules notice and then a second tip before OnLoginSuc.
        loginSuc(host.run("type ug_real_name 张三", "type ug_real_name_card " + idCard(LocalDate.now().minusYears(12)),
                "tap ug_real_name_ok", "tap ug_rn_tip_ok", "tap ug_rn_tip_ok"));
        assertNotNull(ageClock()); // the minor's online time counts down
        String out = host.run("unity logout", "unity login", "tap ug_other_login", "tap ug_password_login",
                "tap ug_login_register", "type ug_register_username " + username(), "type ug_register_password secret123",
                "tap ug_protocol_check", "tap ug_register_ok", "type ug_real_name 李四",
                "type ug_real_name_card " + idCard(LocalDate.now().minusYears(30)), "tap ug_real_name_ok");
        loginSuc(out);
        // The adult who logs in next must not inherit the minor's countdown.
        assertNull(ageClock());
    }

    private static Object ageClock() throws Exception {
        // Reads the private timer field of the AgeLimitManager singleton; null means no countdown
        // is running.
        Field timer = AgeLimitManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        return timer.get(AgeLimitManager.getInstance());
    }

    @Test
    public void realNameInIDCardActivityAfterAutoLogin() throws Exception {
        // rnState 2 makes the real-name page closable, while rnLoginState 1 still asks for it at
        // login.
        config("rnState", "2", "rnLoginState", "1");
        enterGame();
        // rnState 2: the page after the first login may be closed; the server still has no real name
        String out = host.run("unity login") + guest() + host.run("screen");
        assertTrue(out, out.contains("ug_real_name_card"));
        String uid = loginSuc(host.run("tap ug_btn_close")).getString("userID");
        // The auto-login dialog sends the account without a real name to IDCardActivity, before
        // any OnLoginSuc.
        out = host.run("unity login") + untilLogin();
        assertTrue(out, out.contains("screen com.game.sdk.ui.activities.IDCardActivity") && !out.contains("OnLoginSuc"));
        out = host.run("type ug_real_name 李四", "type ug_real_name_card " + idCard(LocalDate.now().minusYears(30)),
                "tap ug_real_name_ok");
        // The login resumes for the same uid once the real name is accepted.
        assertEquals(uid, loginSuc(out).getString("userID"));
        assertEquals("实名认证成功", toast());
    }

    @Test
    public void forgotAndResetPasswordByPhone() throws Exception {
        enterGame();
        String phone = phone();
        host.run("unity login");
        // The phone login creates the account whose password is reset below.
        String uid = loginSuc(phoneLogin(phone)).getString("userID");
        host.run("unity logout", "unity login", "tap ug_other_login", "tap ug_password_login",
                "tap ug_login_forget_password", "tap ug_find_by_phone", "type ug_find_pwd_phone_num " + phone,
                "tap ug_find_pwd_next");
        String out = host.run("type ug_sms_code " + code(phone), "type ug_new_password newpass99", "tap ug_reset_ok",
                "screen");
        // After the reset the user lands on the phone page, from which the password page is one
        // tap away.
        assertEquals("密码重置成功，请使用新密码登录", toast());
        assertTrue(out, out.contains("screen com.game.sdk.ui.activities.LoginActivity") && out.contains("ug_phone_num"));
        // A phone account's username is its number, so the number and the new password log in.
        out = host.run("tap ug_password_login", "type ug_login_username " + phone, "type ug_login_password newpass99",
                "tap ug_login_ok");
        assertEquals(uid, loginSuc(out).getString("userID"));
    }

    @Test
    public void customerServicePageShowsTheServersContacts() throws Exception {
        // A random WeChat id, so the match shows the page reads this test's setting.
        String wx = "kefu" + RANDOM.nextInt(100000);
        config("kefuWX", wx, "kefuQQ", "12345", "kefuPhone", "400-123");
        enterGame();
        String out = host.run("unity login", "tap ug_password_login", "tap ug_login_forget_password",
                "tap ug_find_by_other", "screen");
        assertEquals(wx, shown(out, "ug_help_wx"));
        assertEquals("12345", shown(out, "ug_help_qq"));
        assertEquals("400-123", shown(out, "ug_help_phone"));
        // Back and close return to the login activity instead of leaving it.
        out = host.run("tap ug_btn_back", "tap ug_btn_close", "screen");
        assertTrue(out, out.contains("screen com.game.sdk.ui.activities.LoginActivity"));
    }

    @Test
    public void protocolPagesShowTheServersPages() throws Exception {
        enterGame();
        String out = host.run("unity login", "tap 用户协议", "screen");
        assertEquals("用户协议", shown(out, "ug_protocol_title"));
        assertEquals(GameStart.server().url() + "/page/protocol/user", loadedUrl());
        out = host.run("tap ug_btn_close", "tap 隐私政策", "screen");
        assertEquals("隐私政策", shown(out, "ug_protocol_title"));
        assertEquals(GameStart.server().url() + "/page/protocol/privacy", loadedUrl());
    }

    private String loadedUrl() {
        // Finds the web view by resource name in the top activity and asks its shadow for the URL
        // loaded last.
        WebView web = host.top().findViewById(host.top().getResources().getIdentifier("ug_webview", "id",
                host.top().getPackageName()));
        return shadowOf(web).getLastLoadedUrl();
    }

    // ---------------------------------------------------------------- rules the flows rest on

    @Test
    public void phoneNumberAndCodeChecks() throws Exception {
        // bindState 1 makes the later registration end on the bind page used for the bind checks.
        config("bindState", "1");
        enterGame();
        // The agreement check comes before the empty-number check.
        host.run("unity login", "tap ug_login_ok");
        assertEquals("请先阅读并勾选同意《用户协议》和《隐私政策》", toast());
        host.run("tap ug_protocol_check", "tap ug_login_ok");
        assertEquals("请输入手机号码", toast());
        // Five digits is rejected, and the code page must not open.
        String out = host.run("type ug_phone_num 12345", "tap ug_login_ok", "screen");
        assertEquals("invalid phone number", toast());
        assertFalse(out, out.contains("ug_sms_code"));

        String phone = phone();
        host.run("type ug_phone_num " + phone, "tap ug_login_ok", "tap ug_sms_ok");
        assertEquals("请输入短信验证码", toast());
        // A code that surely differs from the one sent, even when the real one is 000000.
        String wrong = code(phone).equals("000000") ? "111111" : "000000";
        out = host.run("type ug_sms_code " + wrong, "tap ug_sms_ok", "screen");
        assertEquals("wrong sms code", toast());
        assertFalse(out, out.contains("OnLoginSuc"));
        assertTrue(out, out.contains("ug_sms_code"));
        // The right code still works on the same page after a wrong one.
        String uid = loginSuc(host.run("type ug_sms_code " + code(phone), "tap ug_sms_ok")).getString("userID");

        // the bind page takes only a number that has no account yet; a reset only one that has
        host.run("unity logout", "unity login", "tap ug_other_login", "tap ug_password_login", "tap ug_login_register",
                "type ug_register_username " + username(), "type ug_register_password secret123",
                "tap ug_protocol_check", "tap ug_register_ok", "tap ug_bind_ok");
        // Binding with no number typed gives the empty-number toast.
        assertEquals("请输入手机号码", toast());
        host.run("type ug_bind_phone_num " + phone, "tap ug_bind_send_code");
        // The number already has an account from the SMS login above, so binding it is refused.
        assertEquals("phone already registered", toast());
        // Closing the bind page still logs in the newly registered account, a different uid from
        // the phone account.
        assertNotEquals(uid, loginSuc(host.run("tap ug_btn_close")).getString("userID"));
        // A fresh random number has no account, so the reset is refused.
        host.run("unity logout", "unity login", "tap ug_other_login", "tap ug_password_login",
                "tap ug_login_forget_password", "tap ug_find_by_phone", "type ug_find_pwd_phone_num " + phone(),
                "tap ug_find_pwd_next");
        assertEquals("phone not registered", toast());
    }

    @Test
    public void smsCodeCountdownGuardsEachKindOfCode() throws Exception {
        enterGame();
        String phone = phone();
        String other = phone();
        host.run("unity login", "type ug_phone_num " + phone, "tap ug_protocol_check", "tap ug_login_ok");
        // within 60 s "next" sends no new login code to the same number, and resend waits
        String out = host.run("tap ug_btn_back", "tap ug_login_ok", "screen", "tap ug_sms_phone_resend");
        assertFalse(out, out.contains("SMS " + phone));
        // (?s) lets ".*" match across the dump's lines.
        assertTrue(out, out.matches("(?s).*ug_sms_phone_resend TextView \"\\d+秒后重新发送\" disabled.*"));
        // a number corrected meanwhile gets its own code, and the login goes on with it
        host.run("tap ug_btn_back", "type ug_phone_num " + other, "tap ug_login_ok");
        assertEquals(other, loginSuc(host.run("type ug_sms_code " + code(other), "tap ug_sms_ok")).getString("username"));

        // the reset code has a countdown per number
        host.run("unity logout", "unity login", "tap ug_other_login", "tap ug_password_login",
                "tap ug_login_forget_password", "tap ug_find_by_phone", "type ug_find_pwd_phone_num " + other,
                "tap ug_find_pwd_next");
        String reset = code(other);
        out = host.run("tap ug_btn_back", "type ug_find_pwd_phone_num " + other, "tap ug_find_pwd_next", "screen");
        assertFalse(out, out.contains("SMS " + other));
        assertTrue(out, out.contains("ug_new_password"));
        // Returning to the reset page within the countdown keeps the same code and sends none.
        assertEquals(reset, code(other));
        // The first number got a login code, but the login went on with the other one, so it has
        // no account.
        host.run("tap ug_btn_back", "type ug_find_pwd_phone_num " + phone, "tap ug_find_pwd_next");
        assertEquals("phone not registered", toast());
    }

    @Test
    public void quickLoginWithAnExpiredTokenFallsBackToThePageOfItsKind() throws Exception {
        enterGame();
        String name = username();
        register(name);
        String phone = phone();
        host.run("unity logout", "unity login", "tap ug_other_login");
        phoneLogin(phone);
        // A negative lifetime makes the server treat the saved tokens as expired.
        config("tokenExpireSeconds", "-1");
        // the phone account: the phone page with its number
        String out = host.run("unity logout", "unity login", "tap ug_login_ok", "screen");
        assertEquals("自动登录失败，请重新登录", toast());
        assertEquals(phone, shown(out, "ug_phone_num"));
        // a username account: the password page with its name
        out = host.run("tap ug_login_back", "tap btn_curr_account", "tap " + name, "tap ug_login_ok", "screen");
        assertEquals(name, shown(out, "ug_login_username"));
        out = host.run("type ug_login_password secret123", "tap ug_login_ok");
        assertEquals(name, loginSuc(out).getString("username"));
    }
}
