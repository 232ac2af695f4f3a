/*
 * Checks that with one-click login switched on but no phone number on the device, login falls back
 * to the ordinary login page. That page shows no one-click button, and no failure is reported to
 * the game.
 */
package com.game.sdk.service.login.onelogin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torsavia.gaiaadventure.AppTest;
import com.torsavia.gaiaadventure.GameStart;

import org.junit.Test;

public class AliYunOneLoginTest extends AppTest {

    @Test
    public void oneClickLoginWithoutSimFallsBackToTheLoginPage() throws Exception {
        System.clearProperty("device.phone.number");
        String out;
        try {
            out = host.run("set oneLoginState 1", "tap 同意并继续", INIT, "unity login", "screen");
        } finally {
            // Turning the server setting back off in finally keeps one-click login from reaching
            // later tests, even when the run throws.
            GameStart.server().set("oneLoginState", "0");
        }
        // With no number on the device, the one-click environment reports itself unavailable.
        assertFalse(AliYunOneLogin.getInstance().isCurrEnvAvailable());
        assertTrue(out, out.contains("screen com.game.sdk.ui.activities.LoginActivity"));
        assertFalse(out, out.contains("ug_one_login"));
        assertFalse(out, out.contains("OnLoginFailed"));
    }
}
