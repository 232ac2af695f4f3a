/*
 * Forwards a WebView's page-start and page-finish events to an optional listener after the default
 * WebViewClient handling has run; the url and favicon are not passed on, so the listener learns
 * only that a load began or ended.
 */
package com.game.sdk.common.web;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that reports page start and finish to an IWebPageListener.
 */
public class SimpleWVClient extends WebViewClient {

    /**
     * May be null: each callback checks it, so a client built without a listener does only the
     * default WebViewClient work.
     */
    private final IWebPageListener listener;

    public SimpleWVClient(IWebPageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (listener != null) {
            listener.onPageStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onPageFinished();
        }
    }
}
