/*
 * Checks the update prompt that init shows when the server offers a higher version code than the
 * installed one: its text for optional and forced updates, that login fails while it is up, what
 * its OK button starts, and the route through the com.taptap package with its retry prompt. offer
 * sets the server's version fields, consents and inits, and answers the printed screen; app
 * installs another package in Robolectric's package manager with one intent filter, so the SDK can
 * resolve an implicit intent to it. Taps whose started intent must be inspected are made with
 * performClick, outside host.run.
 */
package com.game.sdk.ui.activities.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.game.sdk.app.GlobalConfig;
import com.torsavia.gaiaadventure.AppTest;
import com.torsavia.gaiaadventure.GameStart;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UpdateDialogTest extends AppTest {

    static final String URL = "http://127.0.0.1/download/gaia-2.0.0.apk";

    /** The server offers version code `code` (the installed one is 1). */
    private String offer(String code, String force, String url) throws Exception {
        // Every server field is set before INIT, because the version is only checked there; the
        // closing "screen" step makes the answer hold the prompt.
        return host.run("set version.versionCode " + code, "set version.versionName 2.0.0", "set version.url " + url,
                "set version.forceUpdate " + force, "set version.versionDesc 修复若干问题", "set loginType silent",
                "tap 同意并继续", INIT, "screen");
    }

    /** Another app that takes the intents of this action (and data scheme, if any). */
    private static void app(String pkg, String action, String scheme) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // CATEGORY_DEFAULT is added because an implicit startActivity intent only resolves to
        // filters that carry it; with a null scheme the filter matches intents that have no data.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void newerVersionHoldsLoginUntilCancelledAndOkOpensTheUrl() throws Exception {
        String out = offer("5", "0", URL);
        assertTrue(out, out.contains("ug_update_content TextView \"发现新版本2.0.0，是否立即更新？\""));
        assertTrue(out, out.contains("ug_update_desc TextView \"修复若干问题\""));
        assertTrue(out, out.contains("ug_update_cancel Button \"以后再说\""));

        out = host.run("unity login");
        // While the prompt is up, login answers OnLoginFailed with code -1.
        assertTrue(out, out.contains("OnLoginFailed {\"code\":-1"));

        app("com.example.browser", Intent.ACTION_VIEW, "http");
        // The click is made directly, not with a "tap" step, because settling would take the
        // started intent off the queue and launch it; this way getNextStartedActivity still holds
        // it.
        GameStart.view("ug_update_ok").performClick();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, asked.getAction());
        assertEquals(Uri.parse(URL), asked.getData());
        // Settling now launches the queued intent into the browser package, and the prompt remains
        // the top window.
        assertTrue(host.run("screen").contains("ug_update_ok")); // OK leaves the dialog up

        // Cancelling the optional update releases the held login, which then succeeds.
        out = host.run("tap ug_update_cancel", "unity login");
        assertTrue(out, out.contains("OnLoginSuc"));
    }

    @Test
    public void forcedUpdateHasNoCancelAndAnEmptyUrlGivesATip() throws Exception {
        String out = offer("5", "1", "");
        assertTrue(out, out.contains("ug_update_content TextView \"发现新版本2.0.0，请更新后继续游戏\""));
        assertFalse(out, out.contains("以后再说"));
        // On a forced update the back key does not close the prompt, and OK with an empty address
        // shows a tip and keeps the prompt, so login still fails.
        out = host.run("back", "tap ug_update_ok", "screen", "unity login");
        assertTrue(out, out.contains("ug_update_ok"));
        assertEquals("更新地址无效，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(out, out.contains("OnLoginFailed {\"code\":-1"));
    }

    @Test
    public void tapTapUpdateWithItsRetryPrompt() throws Exception {
        offer("5", "0", URL);
        // Set after the prompt is shown: the update type is read when OK is tapped, not when the
        // prompt opens.
        GlobalConfig.getInstance().getLocalConfigs().put("ug.version.update.type", "tap");

        // no TapTap app: the update is cancelled, and the prompt offers a retry or a no
        String out = host.run("tap ug_update_ok", "screen");
        assertTrue(out, out.contains("ug_confirm_content TextView \"您已取消更新，是否重新更新？\""));
        assertTrue(out, out.contains("ug_confirm_cancel Button \"取消\""));
        // Retrying with the package still missing cancels again, so the same prompt comes back.
        out = host.run("tap ug_confirm_ok", "screen");
        assertTrue(out, out.contains("您已取消更新，是否重新更新？"));
        // Cancelling the retry prompt closes only that prompt and leaves the update prompt up.
        out = host.run("tap ug_confirm_cancel", "screen");
        assertFalse(out, out.contains("ug_confirm_content"));
        assertTrue(out, out.contains("ug_update_ok"));

        // with TapTap: the update runs in its app for this game
        app("com.taptap", "com.taptap.action.UPDATE_GAME", null);
        // Clicked directly for the same reason as in the first test: the intent must stay queued
        // to be read.
        GameStart.view("ug_update_ok").performClick();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.taptap", asked.getPackage());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), asked.getStringExtra("package_name"));
        assertEquals(GlobalConfig.getInstance().getTapClientID(), asked.getStringExtra("client_id"));
    }
}
