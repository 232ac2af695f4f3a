/*
 * WebChromeClient that reports a page's alert() to its listener, then confirms the alert and
 * returns true, so the WebView shows no dialog of its own.
 */
package com.game.sdk.common.web;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient that hands a page's alert() to an IJsAlertListener instead of showing the
 * WebView's own dialog.
 */
public class SimpleWCClient extends WebChromeClient {

    private final IJsAlertListener listener;

    public SimpleWCClient(IJsAlertListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (listener != null) {
            listener.onJsAlert(message, result);
        }
        // Not every listener confirms; an unconfirmed alert() would block the page's script.
        // A second confirm after the listener's own is ignored by the WebView.
        result.confirm();
        // Returning true tells the WebView that the alert has been handled, so it shows no dialog
        // of its own.
        return true;
    }
}
