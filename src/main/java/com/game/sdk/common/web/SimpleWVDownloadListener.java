/*
 * Turns a WebView download request into an ACTION_VIEW intent for the URL and starts it from the
 * held activity, so another app handles the file. The user agent, content disposition, mime type
 * and length are ignored.
 */
package com.game.sdk.common.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.game.sdk.common.log.Log;

/**
 * A download started from a page is handed to the app that views its URL (usually the browser).
 */
public class SimpleWVDownloadListener implements DownloadListener {

    private final Activity activity;

    public SimpleWVDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("XSDK", "no app to open download url:" + url, e);
        }
    }
}
