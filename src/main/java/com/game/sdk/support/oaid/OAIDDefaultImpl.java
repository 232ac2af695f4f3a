/*
 * Fetches the OAID through OAIDProvider. fetchOAID reads the optional certificate from assets and
 * passes it to requestOAID. A shared AtomicBoolean lets only the first of onResult, onError or a
 * thrown exception reach the listener. A non-empty result is stored in the volatile field that
 * getOAID returns, so the getter gives the empty string until a fetch succeeds and keeps the last
 * good value after a later failure.
 */
package com.game.sdk.support.oaid;

import android.content.Context;

import com.game.sdk.common.http.HttpClient;
import com.game.sdk.common.log.Log;
import com.oaid.provider.OAIDProvider;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The OAID implementation OAIDHelper loads by name. It asks the device's OAID provider, handing
 * it the app's certificate from assets when the APK has one. Every fetch ends in exactly one of
 * onOAIDValid / onOAIDFailed: SDK init goes on only from that callback.
 */
public class OAIDDefaultImpl implements OAIDInterface {

    private static final String TAG = "XSDK";

    /**
     * Volatile because the provider's callback may set it on a different thread from the one
     * calling getOAID.
     */
    private volatile String oaid = "";

    public OAIDDefaultImpl() {
    }

    @Override
    public void init() {
        Log.d(TAG, "oaid init. provider version:" + getVersion());
    }

    @Override
    public String getVersion() {
        return OAIDProvider.getVersion();
    }

    @Override
    public String getOAID() {
        return oaid;
    }

    @Override
    public void fetchOAID(Context context, String certFileName, final IOAIDResultListener listener) {
        final AtomicBoolean answered = new AtomicBoolean(false);
        try {
            OAIDProvider.requestOAID(context, readCert(context, certFileName), new OAIDProvider.Callback() {
                @Override
                public void onResult(String value) {
                    // If the provider answers twice, or sends both a result and an error, only the
                    // first answer reaches the listener.
                    if (!answered.compareAndSet(false, true)) {
                        return;
                    }
                    // An empty value counts as a failure and leaves any earlier OAID in place.
                    if (value == null || value.isEmpty()) {
                        Log.w(TAG, "oaid fetch failed. empty oaid");
                        listener.onOAIDFailed();
                        return;
                    }
                    oaid = value;
                    listener.onOAIDValid(value);
                }

                @Override
                public void onError(int code, String msg) {
                    if (!answered.compareAndSet(false, true)) {
                        return;
                    }
                    Log.w(TAG, "oaid fetch failed. code:" + code + "; msg:" + msg);
                    listener.onOAIDFailed();
                }
            });
        } catch (RuntimeException e) {
            // The provider failed before answering: that is a failed fetch. An exception from
            // the listener itself (after the answer) goes on to the caller.
            if (!answered.compareAndSet(false, true)) {
                throw e;
            }
            Log.e(TAG, "oaid fetch failed", e);
            listener.onOAIDFailed();
        }
    }

    /**
     * The certificate text from assets, or null when the APK has none.
     */
    private static String readCert(Context context, String certFileName) {
        // A null context or file name skips the assets lookup and sends a null certificate.
        if (context == null || certFileName == null) {
            return null;
        }
        try {
            return HttpClient.readAll(context.getAssets().open(certFileName));
        } catch (Exception e) {
            Log.d(TAG, "no oaid cert in assets:" + certFileName);
            return null;
        }
    }
}
