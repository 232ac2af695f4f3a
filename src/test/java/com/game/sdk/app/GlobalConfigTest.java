/*
 * Checks GlobalConfig's switches three times: with the defaults it holds before any online config,
 * after the test host's config is changed and the game is entered, and after a UGConfig parsed
 * from JSON is set directly. It shows that rnState 0 turns every ID-card switch off even with
 * rnLoginState and rnLimitState at 1, and how the report interval and user-center URL are derived
 * from the raw values.
 */
package com.game.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.sdk.config.UGConfig;
import com.torsavia.gaiaadventure.AppTest;
import com.torsavia.gaiaadventure.GameStart;

import org.json.JSONObject;
import org.junit.Test;

/** GlobalConfig's switches: their defaults before the online config, then as the server's config sets them. */
public class GlobalConfigTest extends AppTest {

    @Test
    public void switchesFollowTheServersConfigAndRealNameOffTurnsItsPartsOff() throws Exception {
        GlobalConfig config = GlobalConfig.getInstance();
        assertTrue(config.isIDCardOpen() && config.isShowIDCardAfterLogin() && config.isIDCardLimitOpen());
        assertTrue(config.isShowFloatingView() && config.isLoginNormalTypeOpen());
        assertFalse(config.isSilentLogin() || config.isOnlineReportOpen() || config.isSmsLoginOpen());
        assertEquals(1, config.getLoginEntryType());

        // These commands change the test host's config; the assertions after enterGame show their
        // effect.
        host.run("set rnState 0", "set rnLoginState 1", "set rnLimitState 1", "set loginType Silent",
                "set onlineReportIntervalMinutes 0", "set tapLoginStateNew 1", "set showFloatingView 0",
                "set userCenterURL /page/usercenter//");
        enterGame();
        assertFalse(config.isIDCardOpen() || config.isShowIDCardAfterLogin() || config.isIDCardLimitOpen());
        assertTrue(config.isSilentLogin() && config.isTapLoginOpen() && config.isOnlineReportOpen());
        assertFalse(config.isShowFloatingView());
        assertEquals(300, config.getOnlineReportIntervalSecs()); // under a minute: 5 minutes
        // The relative path gets the server URL in front and its trailing slashes dropped:
        // "/page/usercenter//" becomes url + "/page/usercenter".
        assertEquals(GameStart.server().url() + "/page/usercenter", config.getUserCenterURL());

        // Set directly, without a server round trip; it replaces the config applied when the game
        // was entered.
        UGConfig next = new UGConfig();
        next.fromJson(new JSONObject().put("loginType", "normal").put("onlineReportState", 0)
                .put("onlineReportIntervalMinutes", 3).put("rnState", 2).put("rnLimitState", 0)
                .put("rnLoginState", 1).put("rnPayState", 0));
        config.setConfig(next);
        assertEquals(0, config.getOnlineReportIntervalSecs()); // reporting off
        assertTrue(config.isShowIDCardAfterLogin());
        // rnState 2 is kept as the ID-card type; with it on, rnLoginState 1 shows the ID card
        // after login while rnLimitState 0 keeps the limit off.
        assertEquals(2, config.getIDCardType());
        assertFalse(config.isIDCardLimitOpen() || config.isSilentLogin());
    }
}
