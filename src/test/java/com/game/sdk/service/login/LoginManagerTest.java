/*
 * Checks that the login manager ties each login to a numbered session and ignores results or
 * logouts that belong to a session already ended. The first test logs out while the age-check tip
 * is still showing. It then reads the epoch from the OnLoginSuc payload and sends logouts for an
 * older epoch and for the current one. The second test logs out from inside the login callback.
 * onMain posts work to the main looper, then runs a host step so that whatever the work sends ends
 * up in the output.
 */
package com.game.sdk.service.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.game.sdk.XPlatform;
import com.game.sdk.data.UUser;
import com.game.sdk.service.SDKManager;
import com.torsavia.gaiaadventure.AppTest;
import com.torsavia.gaiaadventure.GameStart;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** LoginManager's session epochs: a result of an ended session is dropped, and each session logs out once. */
public class LoginManagerTest extends AppTest {
    private static final String CALLBACK = "UnitySendMessage (u8sdk_callback) ";

    private static List<String> callbacks(String out) {
        // Unlike the name-only filter used elsewhere, this keeps the whole trimmed payload, so an
        // OnLoginSuc entry can be parsed as JSON after its name.
        return out.lines().filter(l -> l.startsWith(CALLBACK)).map(l -> l.substring(CALLBACK.length()).trim())
                .collect(Collectors.toList());
    }

    /** Runs r on the main looper within a host step, so what it sends the game is in the answer. */
    private String onMain(Runnable r) throws Exception {
        // The posted runnable only runs when the looper is driven, which the host step on the next
        // line does.
        new Handler(Looper.getMainLooper()).post(r);
        return host.run("screen");
    }

    @Test
    public void resultsOfAnEndedSessionAreDroppedAndASessionLogsOutOnce() throws Exception {
        // a minor's age check waits on the tip; the game logs out meanwhile
        String out = host.run("set loginType silent", "set rnState 1", "set rnLimitState 1",
                "set minorPlayDays 1,2,3,4,5,6,7", "set minorPlayHours 0-24") + enterGame()
                + host.run("unity login", "unity logout", "tap ug_rn_tip_ok");
        // The pending login never reports: after the logout, tapping the tip yields no OnLoginSuc,
        // and no user remains.
        assertEquals(out, List.of("OnInitSuc", "OnLogout"), callbacks(out));
        assertEquals(null, LoginManager.getInstance().getCurrLoginUser());

        out = host.run("unity login", "tap ug_rn_tip_ok");
        // Strips the name and a space off the first callback and reads the epoch the game was
        // given, to compare it with the manager's own count.
        long epoch = new JSONObject(callbacks(out).get(0).substring("OnLoginSuc ".length())).getLong("sdkSessionEpoch");
        assertEquals(epoch, LoginManager.getInstance().getSessionEpoch());
        // the user center's logout: one of an older session is dropped, a repeat for this one too
        assertTrue(callbacks(onMain(() -> SDKManager.getInstance().onLogout(epoch - 1))).isEmpty());
        assertEquals(List.of("OnLogout"), callbacks(onMain(() -> SDKManager.getInstance().onLogout())));
        // The logout ended the session and advanced the epoch by exactly one, so the repeated
        // logout below finds no session to end.
        assertEquals(epoch + 1, LoginManager.getInstance().getSessionEpoch());
        assertTrue(callbacks(onMain(() -> SDKManager.getInstance().onLogout())).isEmpty());
        assertTrue(!LoginManager.getInstance().isLogin());
    }

    @Test
    public void theGameMayLogOutInsideItsLoginCallback() throws Exception {
        host.run("set loginType silent");
        enterGame();
        List<String> users = new ArrayList<>();
        String out = onMain(() -> XPlatform.getInstance().login(host.top(), new ILoginListener() {
            @Override
            public void onLoginSuccess(UUser user) {
                users.add(user.getUid());
                // Logs out synchronously while the login success callback is still on the stack.
                XPlatform.getInstance().logout(host.top());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
            }
        }));
        assertEquals(out, 1, users.size());
        // The host printed no error line, and the session stayed ended after the callback
        // returned.
        assertTrue(out, !out.contains("error:") && !LoginManager.getInstance().isLogin());
        // the session ended in the callback: no online time is counted for it
        assertTrue(GameStart.server().calls().stream().noneMatch(c -> c.contains("/user/online/start ")
                && (c.contains("uid=" + users.get(0) + ",") || c.contains("uid=" + users.get(0) + "}"))));
    }
}
