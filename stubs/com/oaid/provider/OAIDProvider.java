/*
 * Stand-in for the device's OAID provider: the system service of the phone maker that gives apps
 * the OAID (open anonymous device identifier). The SDK asks it through
 * com.game.sdk.support.oaid.OAIDDefaultImpl.
 *
 * This device's OAID is the one a setting names: OAIDProvider.setOAID(...) (the start's
 * "set oaid <value>", or a test), else the system property "oaid.provider.oaid". With neither,
 * the device has no OAID and every request fails.
 */
package com.oaid.provider;

import android.content.Context;

public final class OAIDProvider {

    /**
     * System property naming this device's OAID when setOAID was not called.
     */
    public static final String OAID_PROPERTY = "oaid.provider.oaid";

    public static final int ERROR_NOT_SUPPORTED = 1;

    private static final String VERSION = "1.0.0";

    private static volatile String oaid;

    public interface Callback {

        void onResult(String oaid);

        void onError(int code, String msg);
    }

    private OAIDProvider() {
    }

    /**
     * Sets this device's OAID; null or "" takes it away.
     */
    public static void setOAID(String value) {
        oaid = value;
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Answers once, on the caller's thread: the device's OAID, or an error when it has none.
     * The app's certificate (may be null) is taken as it is.
     */
    public static void requestOAID(Context context, String cert, Callback callback) {
        String value = oaid;
        if (value == null || value.isEmpty()) {
            value = System.getProperty(OAID_PROPERTY);
        }
        if (value == null || value.isEmpty()) {
            callback.onError(ERROR_NOT_SUPPORTED, "no oaid on this device");
        } else {
            callback.onResult(value);
        }
    }
}
