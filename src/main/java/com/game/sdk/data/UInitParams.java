/*
 * Immutable holder of the game's app ID, app key and orientation, fixed at construction with no
 * setters and no checks, so a null ID or an orientation other than 1 or 2 is kept as given.
 */
package com.game.sdk.data;

/**
 * Init parameters the game passes to XPlatform.init. orientation is 1 for portrait and 2 for
 * landscape.
 */
public class UInitParams {

    private String appID;
    private String appKey;
    private int orientation;

    public UInitParams(String appID, String appKey, int orientation) {
        this.appID = appID;
        this.appKey = appKey;
        this.orientation = orientation;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getOrientation() {
        return orientation;
    }
}
