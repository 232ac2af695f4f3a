/*
 * Starts a third-party SDK only after the user has accepted the privacy terms. Consent is stored
 * as a version string in private shared preferences. The SDK's attach and create hooks run only
 * from initializeU8AfterConsent, and only once that stored string matches PRIVACY_VERSION. A
 * static instance lets callers check consent without a Context, and a lock-guarded state field
 * lets initialization succeed at most once per process.
 */
package com.torsavia.gaiaadventure.privacy;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.game.sdk.app.UGApplicationWrapper;

public final class GameConsentApplication extends Application {
    /**
     * Consent is checked by exact equality with this value, so changing it makes every stored
     * acceptance count as not granted.
     */
    public static final String PRIVACY_VERSION = "youxibd_privacy_v1";

    private static final String PREFERENCES_NAME = "gaia_privacy_consent";
    private static final String KEY_ACCEPTED_VERSION = "accepted_version";
    private static final String TAG = "GaiaPrivacy";

    /**
     * State moves from NOT_INITIALIZED to INITIALIZING, then to INITIALIZED or FAILED, and nothing
     * in this class resets it.
     */
    private static final int SDK_NOT_INITIALIZED = 0;
    private static final int SDK_INITIALIZING = 1;
    private static final int SDK_INITIALIZED = 2;
    private static final int SDK_INITIALIZATION_FAILED = 3;

    private static volatile GameConsentApplication instance;

    private final Object sdkInitLock = new Object();

    /**
     * Volatile so onTerminate can read it without taking sdkInitLock.
     */
    private volatile int sdkInitState = SDK_NOT_INITIALIZED;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onTerminate() {
        if (sdkInitState == SDK_INITIALIZED) {
            try {
                UGApplicationWrapper.onTerminate(this);
            } catch (Throwable throwable) {
                Log.e(TAG, "U8SDK termination failed", throwable);
            }
        }
        super.onTerminate();
    }

    /**
     * Returns false until attachBaseContext has set instance.
     */
    public static boolean isPrivacyConsentGranted() {
        GameConsentApplication app = instance;
        return app != null && isPrivacyConsentGranted(app);
    }

    public static boolean isPrivacyConsentGranted(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // A missing key yields the empty default, which never equals PRIVACY_VERSION, so no stored
        // value means no consent.
        return PRIVACY_VERSION.equals(preferences.getString(KEY_ACCEPTED_VERSION, ""));
    }

    public static boolean persistCurrentPrivacyConsent(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // commit writes synchronously and reports whether the write succeeded.
        return preferences.edit()
                .putString(KEY_ACCEPTED_VERSION, PRIVACY_VERSION)
                .commit();
    }

    public void initializeU8AfterConsent() {
        if (!isPrivacyConsentGranted(this)) {
            throw new IllegalStateException("Privacy consent is not granted.");
        }

        synchronized (sdkInitLock) {
            if (sdkInitState == SDK_INITIALIZED) {
                return;
            }
            // Other threads block on the lock until the state is final, so only a re-entrant call
            // on the same thread can see INITIALIZING here.
            if (sdkInitState == SDK_INITIALIZING) {
                throw new IllegalStateException("U8SDK initialization is already in progress.");
            }
            if (sdkInitState == SDK_INITIALIZATION_FAILED) {
                throw new IllegalStateException("U8SDK initialization failed in this process. Restart is required.");
            }

            sdkInitState = SDK_INITIALIZING;
            try {
                // Replays the SDK's attach and create steps in platform order, using the base
                // context that is already attached.
                UGApplicationWrapper.onAttachBaseContext(this, getBaseContext());
                UGApplicationWrapper.onCreate(this);
                sdkInitState = SDK_INITIALIZED;
                Log.i(TAG, "U8SDK initialized after privacy consent.");
            } catch (Throwable throwable) {
                // A failure is sticky, so later calls throw instead of retrying.
                sdkInitState = SDK_INITIALIZATION_FAILED;
                Log.e(TAG, "U8SDK initialization failed after privacy consent.", throwable);
                throw new IllegalStateException("U8SDK initialization failed.", throwable);
            }
        }
    }
}
