package com.game.sdk.common.web;

import android.webkit.JsResult;

/**
 * A page's alert(), forwarded by SimpleWCClient with the alert's message.
 */
public interface IJsAlertListener {

    /**
     * The listener may confirm the result itself; SimpleWCClient confirms it afterwards in any
     * case, so the page's script never stays blocked.
     */
    void onJsAlert(String message, JsResult result);
}
