/*
 * Page load callbacks, called once when a page starts and once when it finishes.
 */
package com.game.sdk.common.web;

/**
 * Page load events forwarded by SimpleWVClient.
 */
public interface IWebPageListener {

    void onPageStarted();

    void onPageFinished();
}
