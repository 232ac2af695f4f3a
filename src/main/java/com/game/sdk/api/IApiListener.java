/*
 * Typed callback for api results: one parsed value, or an error code with a message.
 */
package com.game.sdk.api;

public interface IApiListener<T> {

    void onSuccess(T result);

    void onFailed(int errorCode, String errMsg);
}
