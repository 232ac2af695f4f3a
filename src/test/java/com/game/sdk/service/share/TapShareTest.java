/*
 * Calls TapShare.share three times while the package manager changes between calls. First there is
 * no TapTap package, then TapTap with no share activity, then TapTap with an activity that answers
 * the share action. The listener appends each outcome in call order, and the intent of the last
 * started activity is checked for the post's fields under their extra keys.
 */
package com.game.sdk.service.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.game.sdk.app.GlobalConfig;
import com.torsavia.gaiaadventure.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class TapShareTest extends AppTest {

    /**
     * Outcomes are appended with a trailing space, so the order of the three calls shows in the
     * final string.
     */
    private final StringBuilder results = new StringBuilder();

    private final TapShare.TapShareListener listener = new TapShare.TapShareListener() {
        @Override
        public void onNotInstalled() {
            results.append("notInstalled ");
        }

        @Override
        public void onSuccess() {
            results.append("success ");
        }

        @Override
        public void onFailed() {
            results.append("failed ");
        }
    };

    @Test
    public void shareHandsThePostToTheTapTapApp() throws Exception {
        enterGame();
        Activity game = host.find("com.xxx.sdk.SDKUnityActivity");
        TapShare.TapShareParams params = new TapShare.TapShareParams();
        params.setTitle("通关啦");
        params.setContent("我在盖亚冒险通关了第一章");
        params.setHashTagIDs("#盖亚#");
        params.setGroupLabelID("label1");
        params.setFailedUrl("https://example.com/share-failed");
        Uri web = Uri.parse("https://example.com/shot.png");
        // nanoTime in the name gives a local path that does not exist; the check below shows it is
        // still passed on next to the web image.
        Uri missing = Uri.parse("/storage/emulated/0/Pictures/none-" + System.nanoTime() + ".png");
        params.setImgUrls(new ArrayList<>(Arrays.asList(web, missing)));

        // No TapTap package is installed yet, so this first call reports not installed.
        TapShare.share(game, params, listener);

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo tap = new PackageInfo();
        tap.packageName = "com.taptap";
        // Only package info is installed, so TapTap is present but has no activity to take the
        // share, and the call fails.
        shadowOf(pm).installPackage(tap);
        TapShare.share(game, params, listener); // TapTap without a share page

        ComponentName page = new ComponentName("com.taptap", "com.taptap.Share");
        shadowOf(pm).addActivityIfNotPresent(page);
        IntentFilter filter = new IntentFilter("com.taptap.action.SHARE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The share action together with the default category lets an implicit share intent
        // resolve to this activity.
        shadowOf(pm).addIntentFilterForActivity(page, filter);
        TapShare.share(game, params, listener);

        assertEquals("notInstalled failed success ", results.toString());
        // Only the third call started an activity, so the next started activity is the post.
        Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.taptap", post.getPackage());
        assertEquals("通关啦", post.getStringExtra("title"));
        assertEquals("我在盖亚冒险通关了第一章", post.getStringExtra("contents"));
        assertEquals("#盖亚#", post.getStringExtra("hashtag_ids"));
        assertEquals("label1", post.getStringExtra("group_label_id"));
        assertEquals("https://example.com/share-failed", post.getStringExtra("fail_url"));
        assertEquals(Arrays.asList(web, missing), post.getParcelableArrayListExtra("footer_image_urls"));
        // The client ID comes from the SDK's global config, not from the share params.
        assertEquals(GlobalConfig.getInstance().getTapClientID(), post.getStringExtra("client_id"));
    }
}
