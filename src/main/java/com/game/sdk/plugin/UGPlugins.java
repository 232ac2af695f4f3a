/*
 * Lazily created singleton whose initPlugins only writes a debug line naming the application;
 * getInstance is synchronized, so concurrent first calls still share one instance.
 */
package com.game.sdk.plugin;

import android.app.Application;

import com.game.sdk.common.log.Log;

/**
 * Entry for the SDK's optional plugins (analytics and the like), started from SDK init.
 * This build carries no plugin, so init only logs that.
 */
public class UGPlugins {

    private static UGPlugins instance;

    private UGPlugins() {
    }

    public static synchronized UGPlugins getInstance() {
        if (instance == null) {
            instance = new UGPlugins();
        }
        return instance;
    }

    public void initPlugins(Application application) {
        // The application is only printed through its toString and is not kept.
        Log.d("XSDK", "init plugins. no plugin in this build. application:" + application);
    }
}
