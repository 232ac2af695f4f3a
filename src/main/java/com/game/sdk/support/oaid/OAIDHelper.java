/*
 * Loads an OAIDInterface implementation by class name on first use and keeps it in a static field,
 * then forwards init and fetch calls to it. fetchOAID reads a certificate file name from local
 * config and wraps the caller's listener, so a valid value is also stored for getCachedOAID. When
 * no implementation can be created, init only logs, and fetchOAID logs and reports failure to the
 * listener.
 */
package com.game.sdk.support.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ClassUtils;

public class OAIDHelper {
    private static OAIDInterface oaidInterface;
    /**
     * Stays empty until a fetch succeeds, and is replaced by each later success.
     */
    private static String oaid = "";

    public static void init(Context context) {
        oaidInterface = getOAIDInterface();
        if (oaidInterface == null) {
            Log.e("XSDK", "oaid init failed. oaidInterface is null. are u add oaid impl module?");
            return;
        }
        oaidInterface.init();
    }
    
    public static String getCachedOAID(){
        return oaid;
    }

    public static void fetchOAID(Context context, final IOAIDResultListener listener) {
        oaidInterface = getOAIDInterface();
        if (oaidInterface == null) {
            Log.e("XSDK", "fetchOAID failed. oaidInterface is null. are u add oaid impl module?");
            if (listener != null) {
                listener.onOAIDFailed();
            }
            return;
        }

        String certName = GlobalConfig.getInstance().getLocalConfig("ug.oaid.cert.name");
        // Both a missing key and an empty value fall back to the default certificate name.
        if (TextUtils.isEmpty(certName)){
            certName = "game.cert.pem";
        }

        oaidInterface.fetchOAID(context,
                certName,
                new IOAIDResultListener() {
                    @Override
                    public void onOAIDValid(String oaidValue) {
                        // The value is cached before the caller is told, so getCachedOAID already
                        // returns it inside the caller's onOAIDValid.
                        oaid = oaidValue;
                        if (listener != null) {
                            listener.onOAIDValid(oaidValue);
                        }
                    }

                    @Override
                    public void onOAIDFailed() {
                        if (listener != null) {
                            listener.onOAIDFailed();
                        }
                    }
                });
    }

    private static OAIDInterface getOAIDInterface() {
        // The cached instance is reused, so the class is only instantiated again while the field
        // is still null.
        if (oaidInterface == null) {
            String implClass = "com.game.sdk.support.oaid.OAIDDefaultImpl";
            oaidInterface = (OAIDInterface) ClassUtils.doNoArgsInstance(implClass);
        }
        return oaidInterface;
    }
}
