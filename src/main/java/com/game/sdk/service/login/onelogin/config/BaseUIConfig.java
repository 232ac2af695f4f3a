/*
 * Base for the one-click phone-auth page configs. It keeps the application context, the
 * orientation flag and the PhoneNumberAuthHelper, and subclasses set the page up on that helper in
 * configAuthPage. The static init factory always returns a DefaultDialogConfig. updateScreenSize
 * lets a subclass work out the page's size in dp before laying it out.
 */
package com.game.sdk.service.login.onelogin.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * Base of the one-click auth page configs. Holds the application context, not the activity, because
 * AliYunOneLogin keeps the config for the life of its singleton.
 */
public abstract class BaseUIConfig {

    protected Context mContext;
    protected PhoneNumberAuthHelper mAuthHelper;
    protected boolean isLandscape;
    /** Screen size in dp for the page's orientation, set by updateScreenSize. */
    protected int mScreenWidthDp;
    protected int mScreenHeightDp;

    public BaseUIConfig(Activity activity, boolean isLandscape, PhoneNumberAuthHelper authHelper) {
        this.mContext = activity.getApplicationContext();
        this.isLandscape = isLandscape;
        this.mAuthHelper = authHelper;
    }

    /**
     * The config used for the auth page: a dialog in the game's orientation.
     */
    public static BaseUIConfig init(Activity activity, boolean isLandscape, PhoneNumberAuthHelper authHelper) {
        return new DefaultDialogConfig(activity, isLandscape, authHelper);
    }

    /**
     * Records the screen size in dp as the page will see it: the longer side is the width in
     * landscape, the height otherwise.
     */
    protected void updateScreenSize(int screenOrientation) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Example: 1080x2340 px at density 3 gives a longSide of 780 and a shortSide of 360, so
        // landscape records 780x360 dp and portrait records 360x780.
        int longSide = Math.round(Math.max(dm.widthPixels, dm.heightPixels) / dm.density);
        int shortSide = Math.round(Math.min(dm.widthPixels, dm.heightPixels) / dm.density);
        // Only the exact SCREEN_ORIENTATION_LANDSCAPE value counts; sensor or reverse landscape
        // values fall to the portrait branch.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mScreenWidthDp = longSide;
            mScreenHeightDp = shortSide;
        } else {
            mScreenWidthDp = shortSide;
            mScreenHeightDp = longSide;
        }
    }

    /**
     * Sets the auth page's look and listeners on mAuthHelper; called before each login.
     */
    public abstract void configAuthPage();
}
