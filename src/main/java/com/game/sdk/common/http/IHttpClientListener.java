package com.game.sdk.common.http;

/**
 * Result of HttpClient.post, called on the client's worker thread (callers post to the UI thread
 * themselves).
 */
public interface IHttpClientListener {

    /**
     * The response body (UTF-8) of a 2xx answer.
     */
    void onSuccess(String result);

    /**
     * An I/O error or a non-2xx status.
     */
    void onFail();
}
