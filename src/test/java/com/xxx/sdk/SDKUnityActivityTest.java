/*
 * Robolectric tests of the bridge calls the game makes into SDKUnityActivity, checked against the
 * server's call log and the callback lines in the host output. The static helpers filter both:
 * calls() picks the server calls of one path and callbacks() pulls the argument of each named
 * callback. silentLogin() chains consent and init through enterGame() before logging in. Each test
 * sets server behaviour with "set" commands before the login that depends on it. The tests cover
 * init validation, silent login, logout answers, role upload, logging, online-time reporting and
 * the age limit.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.game.sdk.XPlatform;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.login.OnlineManager;
import com.torsavia.gaiaadventure.AppTest;
import com.torsavia.gaiaadventure.GameStart;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/** The game's calls into the bridge, each from its entry point, with the SDK server stand-in running. */
public class SDKUnityActivityTest extends AppTest {
    /**
     * Each callback line reads this prefix, then the callback name, a space and its argument.
     */
    static final String CALLBACK = "UnitySendMessage (u8sdk_callback) ";

    /** The server calls of a path, oldest first. */
    static List<String> calls(String path) {
        // The trailing space matches the path only where it ends, so "/user/online/start" does not
        // also match a longer path that begins with it.
        return GameStart.server().calls().stream().filter(c -> c.contains(path + " ")).collect(Collectors.toList());
    }

    /** The argument of each callback of that name, in order. */
    static List<String> callbacks(String out, String name) {
        // For example, "UnitySendMessage (u8sdk_callback) OnLogout " yields an empty string, which
        // is the argument logout checks for.
        return out.lines().filter(l -> l.startsWith(CALLBACK + name + " "))
                .map(l -> l.substring((CALLBACK + name + " ").length())).collect(Collectors.toList());
    }

    /** Consent, init and a silent login; answers the OnLoginSuc payload. */
    JSONObject silentLogin() throws Exception {
        // The login type is set before init and login so that the login runs silently; exactly one
        // OnLoginSuc is required.
        String out = host.run("set loginType silent") + enterGame() + host.run("unity login");
        List<String> login = callbacks(out, "OnLoginSuc");
        assertEquals(out, 1, login.size());
        return new JSONObject(login.get(0));
    }

    @Test
    public void initSDKWithConfigTakesHttpsAndRejectsABadOrientation() throws Exception {
        String https = GameStart.server().httpsUrl();
        // The rejected orientation comes back as an "error:" line rather than a callback.
        String bad = host.run("tap 同意并继续", "unity initSDKWithConfig {\"appID\":\"1\",\"appKey\":\"ug-dev-app-key-0001\","
                + "\"orientation\":\"sideways\",\"serverUrl\":\"" + https + "\"}");
        assertTrue(bad, bad.contains("error: java.lang.IllegalArgumentException: Unsupported SDK orientation."));
        // The same config passes with the orientation "Portrait", so the check ignores letter
        // case.
        String out = host.run("unity initSDKWithConfig {\"appID\":\"1\",\"appKey\":\"ug-dev-app-key-0001\","
                + "\"orientation\":\"Portrait\",\"serverUrl\":\"" + https + "\"}", "unity getBridgeProtocolVersion");
        assertEquals(out, 1, callbacks(out, "OnInitSuc").size());
        assertTrue(out, out.contains("= 3"));
        List<String> init = calls("/user/device/init");
        // The most recent device init must go to the https base URL from the config, which shows
        // that serverUrl replaces the configured server.
        assertTrue(init.toString(), init.get(init.size() - 1).startsWith(https + "/user/device/init "));
        assertEquals(1, com.game.sdk.app.GlobalConfig.getInstance().getOrientation()); // any case: portrait
    }

    @Test
    public void silentLoginNeedsNoScreen() throws Exception {
        JSONObject user = silentLogin();
        String uid = user.getString("userID");
        // A fresh silent login creates a guest named "guest" plus its userID, flagged as new, in
        // session epoch 1.
        assertEquals("guest" + uid, user.getString("username"));
        assertEquals("1", user.getString("newAccount"));
        assertEquals(1, user.getLong("sdkSessionEpoch"));
        // the token it hands the game is the one the server keeps for auto-login
        assertEquals(user.getString("token"), com.game.sdk.store.AccountStore.getInstance().getLastAccount().getToken());
        // The login must finish without ever showing LoginActivity.
        assertFalse(host.run("screen").contains("LoginActivity"));
    }

    @Test
    public void logoutAnswersOnLogoutThenOnLogoutResultOncePerRequestId() throws Exception {
        silentLogin();
        String out = host.run("unity logout");
        // A logout without a request id answers only OnLogout, with an empty argument.
        assertEquals(out, List.of(""), callbacks(out, "OnLogout"));
        // With a request id, only OnLogoutResult is sent, once per id, so the repeated "r-1" gives
        // a single answer.
        out = host.run("unity login", "unity getBridgeProtocolVersion", "unity logout r-1", "unity logout r-1");
        long epoch = new JSONObject(callbacks(out, "OnLoginSuc").get(0)).getLong("sdkSessionEpoch");
        assertEquals(out, List.of("{\"requestId\":\"r-1\",\"sessionEpoch\":" + epoch + "}"), callbacks(out, "OnLogoutResult"));
        assertTrue(out, callbacks(out, "OnLogout").isEmpty());
        out = host.run("unity logout r-2");
        // No login happens between the two logouts, so if the login reported epoch E, "r-1"
        // reports E and "r-2" reports E+1; each completed logout advances the epoch.
        assertEquals(out, List.of("{\"requestId\":\"r-2\",\"sessionEpoch\":" + (epoch + 1) + "}"), callbacks(out, "OnLogoutResult"));
    }

    @Test
    public void submitExtraDataUploadsTheRoleOnlyWhenLoggedIn() throws Exception {
        String role = "unity submitExtraData {\"type\":2,\"roleID\":\"r7\",\"serverID\":\"s3\",\"roleName\":\"Ayla\",\"roleLevel\":\"12\"}";
        host.run("set loginType silent");
        enterGame();
        host.run(role);
        // A role submitted before any login must not reach the upload path.
        assertTrue(calls("/user/role/upload").stream().noneMatch(c -> c.contains("roleName=Ayla")));
        String uid = new JSONObject(callbacks(host.run("unity login", role), "OnLoginSuc").get(0)).getString("userID");
        List<String> upload = calls("/user/role/upload");
        // Only the newest upload is checked, since the server log keeps the calls of earlier
        // tests.
        String last = upload.get(upload.size() - 1);
        for (String field : new String[] {"uid=" + uid, "type=2", "roleID=r7", "serverID=s3", "roleName=Ayla", "roleLevel=12"}) {
            assertTrue(last, last.contains(field));
        }
    }

    @Test
    public void customReportAndNativeLogReachTheLog() throws Exception {
        // a debuggable build, so the SDK's log (where analytics events go in this build) is on
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        enterGame();
        String out = host.run("unity customReport {\"eventName\":\"boss\",\"params\":{\"stage\":3}}",
                "unity customReport not json", "unity nativeLog from the game");
        // The "not json" report must be absorbed without an error line.
        assertFalse(out, out.contains("error:"));
        // The custom event reaches the log under the XSDK tag with its params map, and nativeLog
        // writes its text at debug level under its own tag.
        assertTrue(ShadowLog.getLogsForTag("XSDK").stream().anyMatch(l -> l.msg.equals("analytics event:custom:boss; {stage=3}")));
        assertTrue(ShadowLog.getLogsForTag("SDKUnityActivity").stream()
                .anyMatch(l -> l.type == Log.DEBUG && l.msg.equals("from the game")));
    }

    @Test
    public void onlineTimeStartsAtLoginBeatsOnTheIntervalAndStopsAtLogoutAndExit() throws Exception {
        // A one-minute interval lets the first heartbeat arrive within the 90-second wait below,
        // which polls once a second.
        host.run("set onlineReportIntervalMinutes 1");
        String uid = silentLogin().getString("userID");
        assertEquals(1, calls("/user/online/start").stream().filter(c -> c.contains("uid=" + uid)).count());
        long end = System.currentTimeMillis() + 90_000;
        while (ofUser("/user/online/update", uid).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
        }
        List<String> update = ofUser("/user/online/update", uid);
        // Exactly one update is expected within the wait.
        assertEquals(1, update.size());
        // The sessionID is taken from the update so that the stop can be checked against the same
        // session.
        String session = update.get(0).replaceAll(".*sessionID=(\\w+).*", "$1");
        host.run("unity logout");
        assertEquals(1, ofUser("/user/online/stop", uid).size());
        assertTrue(ofUser("/user/online/stop", uid).get(0).contains("sessionID=" + session));

        host.run("unity login");
        // A second login starts a second session, and back counts as leaving the game, so it stops
        // that session as well.
        assertEquals(2, ofUser("/user/online/start", uid).size());
        host.run("back"); // the player leaves the game
        assertEquals(2, ofUser("/user/online/stop", uid).size());
    }

    @Test
    public void onlineTimeDoesNotBeatForASessionStoppedBeforeTheServerAnsweredItsStart() throws Exception {
        silentLogin();
        OnlineManager.getInstance().startGame(host.top(), LoginManager.getInstance().getCurrLoginUser());
        XPlatform.getInstance().exit(host.top()); // the player leaves before the start is answered
        // The screen command runs after exit, giving the pending start answer its chance; the
        // private onlineTimer, read by reflection, must still be null.
        host.run("screen");
        Field timer = OnlineManager.class.getDeclaredField("onlineTimer");
        timer.setAccessible(true);
        assertNull(timer.get(OnlineManager.getInstance()));
    }

    private static List<String> ofUser(String path, String uid) {
        // The uid must be followed by a comma or a closing brace, so uid "12" does not match
        // "uid=123".
        return calls(path).stream().filter(c -> c.contains("uid=" + uid + ",") || c.contains("uid=" + uid + "}"))
                .collect(Collectors.toList());
    }

    @Test
    public void ageLimitAtLoginTipsAMinorAndBlocksOutsidePlayHours() throws Exception {
        // A minor allowed on every day and hour is held at a tip, and OnLoginSuc is sent only
        // after the tip's button is tapped.
        String out = host.run("set loginType silent", "set rnState 1", "set rnLimitState 1",
                "set minorPlayDays 1,2,3,4,5,6,7", "set minorPlayHours 0-24") + enterGame() + host.run("unity login", "screen");
        assertTrue(out, callbacks(out, "OnLoginSuc").isEmpty());
        assertTrue(out, out.contains("未满8周岁不能充值") && out.contains("\"我知道了\""));
        out = host.run("tap ug_rn_tip_ok");
        assertEquals(out, 1, callbacks(out, "OnLoginSuc").size());

        // With the play hours set to 0-0, the same minor gets no login and sees the blocking
        // screen with the exit button.
        out = host.run("unity logout", "set minorPlayHours 0-0", "unity login", "screen");
        assertTrue(out, callbacks(out, "OnLoginSuc").isEmpty());
        assertTrue(out, out.contains("当前时段无法进入游戏") && out.contains("\"退出游戏\""));
    }
}
