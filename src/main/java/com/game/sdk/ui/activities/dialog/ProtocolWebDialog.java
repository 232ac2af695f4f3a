/*
 * Opens the protocol page for a title and a URL, or logs the title and returns without opening
 * anything when the URL is empty.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;
import com.game.sdk.ui.activities.ProtocolWebActivity;

/**
 * 协议页面显示。
 * The protocol page is ProtocolWebActivity (its layout is ug_protocol_dialog_view): this opens it
 * with the extras it reads, "url" for the page and "name" for the title.
 */
public class ProtocolWebDialog {

    public static void showDialog(Activity context, String title, String url) {
        // The URL is "" when no online config has arrived yet, so there is no page to show.
        if (TextUtils.isEmpty(url)) {
            Log.e("XSDK", "protocol url is empty. title:" + title);
            return;
        }

        // The activity starts on the caller's task, and the title may be null, in which case it is
        // put as a null extra.
        Intent intent = new Intent(context, ProtocolWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", title);
        context.startActivity(intent);
    }
}
