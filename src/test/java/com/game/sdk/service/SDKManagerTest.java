/*
 * Drives the game's SDK through the shared test host and checks two things: the callback names the
 * game receives, and the requests the fake server logged. Each test first records the server's
 * call count, so initCalls counts only that test's own init requests. callbacks keeps just the
 * first word after the callback prefix on each printed line, so any JSON payload after the name is
 * ignored.
 */
package com.game.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torsavia.gaiaadventure.AppTest;
import com.torsavia.gaiaadventure.GameStart;
import com.xxx.sdk.SDKUnityActivity;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** SDKManager's states: a login before init is done waits for it, the update check holds logins off, init runs once. */
public class SDKManagerTest extends AppTest {
    private static final String CALLBACK = "UnitySendMessage (u8sdk_callback) ";

    private static List<String> callbacks(String out) {
        // Keeps only the message name: a line of the prefix followed by OnLoginSuc {...} splits on
        // spaces, and index 0 gives OnLoginSuc.
        return out.lines().filter(l -> l.startsWith(CALLBACK)).map(l -> l.substring(CALLBACK.length()).split(" ")[0])
                .collect(Collectors.toList());
    }

    private int initCalls(int from) {
        List<String> calls = GameStart.server().calls();
        // Counts init requests made since index from. The trailing space in the match keeps a
        // longer path that starts the same way from being counted.
        return (int) calls.subList(from, calls.size()).stream().filter(c -> c.contains("/user/device/init ")).count();
    }

    @Test
    public void loginDuringInitRunsOnceInitIsDone() throws Exception {
        host.run("set loginType silent", "tap 同意并继续");
        int from = GameStart.server().calls().size();
        SDKUnityActivity game = (SDKUnityActivity) host.find("com.xxx.sdk.SDKUnityActivity");
        // initSDK is called straight on the activity rather than through a host step, so the login
        // on the next line is issued before the init answer has been handled.
        game.initSDK("{\"appID\":\"1\",\"appKey\":\"ug-dev-app-key-0001\",\"orientation\":\"landscape\"}");
        game.login(); // the init request is still out
        String out = host.run("screen");
        // Exactly these two callbacks, in this order: the held login is replayed only after init
        // succeeds.
        assertEquals(out, List.of("OnInitSuc", "OnLoginSuc"), callbacks(out));
        List<String> calls = GameStart.server().calls();
        // the replayed login skips the update check and its init notice
        assertTrue(calls.subList(from, calls.size()).stream().noneMatch(c -> c.contains("posType=1")));
        assertEquals(1, initCalls(from));
    }

    @Test
    public void loginAfterAFailedInitRetriesTheInit() throws Exception {
        String out = host.run("set loginType silent", "tap 同意并继续",
                "unity initSDK {\"appID\":\"77\",\"appKey\":\"key-77\",\"orientation\":\"portrait\"}");
        // The failed init reports nothing at all to the game.
        assertTrue(out, callbacks(out).isEmpty()); // the server does not know app 77 yet
        // Once the server knows the app, the login runs the init again first, which is why
        // OnInitSuc comes before OnLoginSuc.
        out = host.run("set app.77 key-77", "unity login");
        assertEquals(out, List.of("OnInitSuc", "OnLoginSuc"), callbacks(out));
    }

    @Test
    public void updateCheckHoldsLoginOffAndLogoutNeedsNoNewInit() throws Exception {
        int from = GameStart.server().calls().size();
        // A server versionCode of 999 makes the update check find a newer version, so the check is
        // still open when the game's login arrives.
        String out = host.run("set loginType silent", "set version.versionCode 999", "set version.versionName 9.9")
                + enterGame() + host.run("unity login");
        assertTrue(out, out.contains(CALLBACK + "OnLoginFailed {\"code\":-1,\"message\":\"sdk is checking update. please retry later\"}"));
        // Cancelling the update dialog ends the check. The logout and the second login reuse the
        // finished init, which the count of one below confirms.
        out = host.run("tap ug_update_cancel", "unity login", "unity logout", "unity login");
        assertEquals(out, List.of("OnLoginSuc", "OnLogout", "OnLoginSuc"), callbacks(out));
        assertEquals(1, initCalls(from));
    }
}
