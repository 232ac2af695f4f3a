/*
 * Robolectric tests of the privacy consent card shown at launch, driven through the inherited
 * host's text commands, whose output the assertions search. Agreeing must store consent, cache the
 * OAID, load the dev config, reach SDKUnityActivity and report the SDK init. A later boot must
 * skip the card. Rejecting or pressing back must finish the card without storing consent. The
 * policy link must open the browser, or show an error text when no browser can handle it.
 */
package com.torsavia.gaiaadventure.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.support.oaid.OAIDHelper;
import com.torsavia.gaiaadventure.AppTest;
import com.torsavia.gaiaadventure.GameStart;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

public class ConsentLauncherTest extends AppTest {

    @Test
    public void agreeStoresConsentStartsTheSdkAndTheGame() throws Exception {
        // The card must show its title, body, policy link and both buttons before any tap.
        String card = host.run("screen");
        for (String text : new String[] {"用户协议与隐私政策", "我们非常重视", "《用户协议与隐私政策》", "不同意并退出", "同意并继续"}) {
            assertTrue(card, card.contains(text));
        }
        // The nanoTime suffix makes the OAID unique per run, so the equality below cannot pass on
        // a value cached by an earlier test.
        String oaid = "oaid-" + System.nanoTime();
        String out;
        try {
            out = host.run("set oaid.provider.oaid " + oaid, "tap 同意并继续", "screen", "unity getCurrChannel", INIT);
            assertEquals(oaid, OAIDHelper.getCachedOAID());
        } finally {
            // The property is cleared even when the run or assertion fails, so it cannot leak into
            // later tests in the same JVM.
            System.clearProperty("oaid.provider.oaid");
        }
        assertTrue(GameConsentApplication.isPrivacyConsentGranted(RuntimeEnvironment.getApplication()));
        Properties dev = new Properties();
        dev.load(RuntimeEnvironment.getApplication().getAssets().open("ug_dev.properties"));
        // The server URL must match the one in the ug_dev.properties asset, which shows that the
        // dev config was loaded once consent was given.
        assertEquals(dev.getProperty("ug.server.url"), GlobalConfig.getInstance().getLocalConfig("ug.server.url"));
        assertTrue(out, out.contains("screen com.xxx.sdk.SDKUnityActivity"));
        assertTrue(out, out.contains("= 1\n")); // XSDK_CHANNEL_ID
        assertTrue(out, out.contains("UnitySendMessage (u8sdk_callback) OnInitSuc"));

        // a second launch with the consent stored goes straight to the game
        host.boot();
        // The consent stored by the tap above survives the reboot, so no card is shown.
        out = host.run("screen");
        assertTrue(out, out.contains("screen com.xxx.sdk.SDKUnityActivity"));
        assertFalse(out, out.contains("同意并继续"));
    }

    @Test
    public void rejectAndBackFinishTheTask() throws Exception {
        // The card is captured before the tap, because once it finishes, the top activity is no
        // longer the card.
        Activity card = host.top();
        host.run("tap 不同意并退出");
        assertTrue(card.isFinishing());
        host.boot();
        card = host.top();
        host.run("back");
        assertTrue(card.isFinishing());
        // Neither rejecting nor leaving with back may store consent.
        assertFalse(GameConsentApplication.isPrivacyConsentGranted(card));
    }

    @Test
    public void policyLinkOpensTheBrowserOrSaysThereIsNone() throws Exception {
        String out = host.run("tap 《用户协议与隐私政策》");
        assertTrue(out, out.contains("opened com.android.browser https://gamepolicy.example/v2/new/privacy"));

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // With the browser activity removed from the shadow package manager, nothing can handle
        // the link, so the tap must fall back to the error text.
        shadowOf(pm).removeActivity(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
        out = host.run("tap 《用户协议与隐私政策》", "screen");
        assertTrue(out, out.contains("无法打开协议"));
    }
}
