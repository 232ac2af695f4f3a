/*
 * Two outcomes for init: success with no data, or failure with a code and a message.
 */
package com.game.sdk.service;

/**
 * Result of XPlatform.init / initWithConfig.
 */
public interface IInitListener {

    void onInitSuccess();

    void onInitFailed(int code, String msg);
}
