package com.game.sdk.support.oaid;

/**
 * Callback for OAIDHelper.fetchOAID, which also wraps the caller's listener in one of these.
 */
public interface IOAIDResultListener {

    /**
     * oaid is valid.
     * if not success. this will never invoke
     * @param oaid
     */
    void onOAIDValid(String oaid);

    /**
     * oaid is invalid
     */
    void onOAIDFailed();

}
