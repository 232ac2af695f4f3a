/*
 * Contract for an OAID provider: setup, queries, and a fetch that reports through a listener.
 */
package com.game.sdk.support.oaid;

import android.content.Context;

public interface OAIDInterface {

    /**
     * must be called at init().
     */
    void init();

    String getVersion();

    String getOAID();

    void fetchOAID(Context context, String certFileName, IOAIDResultListener listener);

}
