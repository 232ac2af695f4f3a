// Stand-in for the AliYun number-auth SDK (com.mobile.auth.gatewayauth.PhoneNumberAuthHelper); not the
// real SDK. One-click login needs a SIM with mobile data. Here the system property device.phone.number
// names this device's phone number; without it every check and login answers "environment
// unavailable" (onTokenFailed, code 600101). With it, getLoginToken reports the auth page as shown
// (600001) and hands over a token (600000): "pnv.<nonce>.<phone number>", which the carrier side,
// resolve(token), turns back into the number. No page is drawn, so the page's look, its controls and
// its closing have nothing to act on. Answers come on the main thread, to the listener set at that time.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PhoneNumberAuthHelper {

    public static final String PHONE_NUMBER_PROPERTY = "device.phone.number";

    private static final String CODE_TOKEN = "600000";
    private static final String CODE_PAGE_SHOWN = "600001";
    private static final String CODE_ENV_AVAILABLE = "600100";
    private static final String CODE_ENV_UNAVAILABLE = "600101";

    private static final String TOKEN_PREFIX = "pnv.";

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Reporter reporter = new Reporter();
    private Context context;
    private volatile TokenResultListener tokenListener;

    /** Sets the token listener again on every call. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.context = context.getApplicationContext();
        instance.tokenListener = listener;
        return instance;
    }

    /** The phone number in a token this stand-in handed out, or null for any other text. */
    public static String resolve(String token) {
        if (token == null || !token.startsWith(TOKEN_PREFIX)) {
            return null;
        }
        int dot = token.indexOf('.', TOKEN_PREFIX.length());
        return dot < 0 || dot == token.length() - 1 ? null : token.substring(dot + 1);
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthListener(TokenResultListener listener) {
        tokenListener = listener;
    }

    /**
     * The type argument is ignored here, so every kind of check gives the same answer. The SDK
     * checks the environment for the kind of authentication named by type.
     */
    public void checkEnvAvailable(int type) {
        if (phoneNumber() == null) {
            answer(false, CODE_ENV_UNAVAILABLE, "no SIM with mobile data", null);
        } else {
            answer(true, CODE_ENV_AVAILABLE, "environment available", null);
        }
    }

    /**
     * The timeout is ignored here and the answer is posted at once. The SDK gives up when the
     * pre-fetch runs past timeoutMs.
     */
    public void accelerateLoginPage(int timeoutMs, final PreLoginResultListener listener) {
        final String vendor = vendor();
        if (phoneNumber() == null) {
            final String ret = ret(CODE_ENV_UNAVAILABLE, "no SIM with mobile data", null);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTokenFailed(vendor, ret);
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTokenSuccess(vendor);
                }
            });
        }
    }

    /**
     * Context and timeout are ignored here. The token follows the page-shown answer at once, with
     * no user action. In the SDK, 600000 comes only after the user taps login on the shown page.
     */
    public void getLoginToken(Context context, int timeoutMs) {
        String phone = phoneNumber();
        if (phone == null) {
            answer(false, CODE_ENV_UNAVAILABLE, "no SIM with mobile data", null);
            return;
        }
        answer(true, CODE_PAGE_SHOWN, "auth page shown", null);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        answer(true, CODE_TOKEN, "token issued", TOKEN_PREFIX + nonce + "." + phone);
    }

    /**
     * The key is dropped here, and checks and logins work without it. The SDK needs this secret
     * key before its checks and logins can succeed.
     */
    public void setAuthSDKInfo(String secretKey) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void userControlAuthPageCancel() {
    }

    public void setAuthPageUseDayLight(boolean useDayLight) {
    }

    public void closeAuthPageReturnBack(boolean close) {
    }

    public void keepAllPageHideNavigationBar() {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private static String phoneNumber() {
        String phone = System.getProperty(PHONE_NUMBER_PROPERTY);
        return phone == null || phone.trim().isEmpty() ? null : phone.trim();
    }

    /** The SIM's carrier name, as the SIM reports it. */
    private String vendor() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimOperatorName();
    }

    private void answer(final boolean success, String code, String msg, String token) {
        final String ret = ret(code, msg, token);
        if (reporter.loggerEnable) {
            Log.d("PhoneNumberAuthHelper", ret);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TokenResultListener listener = tokenListener;
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onTokenSuccess(ret);
                } else {
                    listener.onTokenFailed(ret);
                }
            }
        });
    }

    private static String ret(String code, String msg, String token) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("token", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK's log switch. */
    public static class Reporter {

        private volatile boolean loggerEnable;

        public void setLoggerEnable(boolean enable) {
            loggerEnable = enable;
        }
    }
}
