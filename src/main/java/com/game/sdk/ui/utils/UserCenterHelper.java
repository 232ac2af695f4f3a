/*
 * Keeps a single user-center WebView for the whole process so every drawer reuses the same loaded
 * page instead of building a new one. instanceWebView must run first; getWebView then points the
 * WebView's context at the asking drawer by swapping the base of a MutableContextWrapper. The
 * page's JavaScript calls land on JsBridge, which looks up the handler set last through
 * currHandler and forwards each call unchanged, or logs and drops it when no handler is set. The
 * handler field is volatile because setHandler runs on the UI thread while bridge calls run on the
 * JavaBridge thread.
 */
package com.game.sdk.ui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.sdk.common.log.Log;

/**
 * Holds the one user-center WebView, made once after init and reused by every drawer. The page
 * calls native code through the JavaScript object {@link #JS_BRIDGE_NAME}, whose methods carry
 * the same names and parameters as {@link IUserCenterHandler}; each call is passed to the handler
 * set last. Calls arrive on the WebView's JavaBridge thread, not the UI thread.
 */
public class UserCenterHelper {

    /**
     * Name of the JavaScript object the user-center page calls, e.g. UGUserCenter.switchAccount().
     */
    public static final String JS_BRIDGE_NAME = "UGUserCenter";

    /**
     * Created lazily under the class lock in getInstance, so two first callers get the same
     * object.
     */
    private static UserCenterHelper instance;

    private WebView webView;
    /**
     * The WebView is built on this wrapper, not on ctx itself, so its base context can be swapped
     * later without rebuilding the WebView.
     */
    private MutableContextWrapper webContext;
    /**
     * Written from the UI thread and read from the JavaBridge thread; volatile makes a new handler
     * visible to the next call.
     */
    private volatile IUserCenterHandler handler;

    private UserCenterHelper() {

    }

    public static synchronized UserCenterHelper getInstance() {
        if (instance == null) {
            instance = new UserCenterHelper();
        }
        return instance;
    }

    /**
     * Creates the shared WebView (once; later calls keep it). Called on the UI thread with the
     * Application.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void instanceWebView(Context ctx) {
        // instanceWebView is not synchronized; the single-creation guarantee rests on it being
        // called only on the UI thread.
        if (webView != null) {
            return;
        }
        webContext = new MutableContextWrapper(ctx);
        webView = new WebView(webContext);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient makes links load inside this WebView instead of being handed to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        // Every page loaded here can call the JsBridge methods marked @JavascriptInterface, and
        // only those.
        webView.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
        Log.d("XSDK", "user center webview created. js bridge:" + JS_BRIDGE_NAME);
    }

    /**
     * The shared WebView, now running in ctx (the drawer's context); null before instanceWebView.
     */
    public WebView getWebView(Context ctx) {
        if (webView != null && ctx != null) {
            // Swapping the base lets views the WebView creates, such as dialogs, use the drawer's
            // activity instead of the Application; a null ctx keeps the previous base.
            webContext.setBaseContext(ctx);
        }
        return webView;
    }

    /**
     * Replaces the handler that receives the page's calls.
     */
    public void setHandler(IUserCenterHandler handler) {
        this.handler = handler;
    }

    /**
     * Reads the field once into a local, so a concurrent setHandler(null) cannot change it between
     * the null check and the call.
     */
    private IUserCenterHandler currHandler(String method) {
        IUserCenterHandler h = handler;
        if (h == null) {
            Log.w("XSDK", "user center call " + method + " ignored. no handler");
        }
        return h;
    }

    /**
     * The page's calls into native code.
     */
    public interface IUserCenterHandler {

        void showWebView(String title, String url);

        void pay(int cfgPayType, String orderID, String payData, String payProvider);

        void switchAutoLogin(boolean autoLogin);

        void switchAccount();

        void switchFloatView(boolean isHide);

        void onIDCardVerifySuccess(String idCardNumber);

        void onPasswordChanged();

        void bindSocialAccount(String socialType, String uid);

        void onSocialAccountUnBind(String socialType, String uid, String loginName);

        void onPhoneUnbind(String phone);
    }

    /**
     * The object added to the page as {@link #JS_BRIDGE_NAME}. Public, so its methods can be
     * called by reflection.
     */
    public class JsBridge {

        @JavascriptInterface
        public void showWebView(String title, String url) {
            // Every bridge method follows this pattern: take one snapshot of the handler, drop the
            // call with a log line if there is none, else forward the arguments unchanged on the
            // JavaBridge thread, so handlers must post UI work themselves.
            IUserCenterHandler h = currHandler("showWebView");
            if (h != null) {
                h.showWebView(title, url);
            }
        }

        @JavascriptInterface
        public void pay(int cfgPayType, String orderID, String payData, String payProvider) {
            // The page's pay arguments reach the handler as they came, with nothing checked or
            // parsed here.
            IUserCenterHandler h = currHandler("pay");
            if (h != null) {
                h.pay(cfgPayType, orderID, payData, payProvider);
            }
        }

        @JavascriptInterface
        public void switchAutoLogin(boolean autoLogin) {
            IUserCenterHandler h = currHandler("switchAutoLogin");
            if (h != null) {
                h.switchAutoLogin(autoLogin);
            }
        }

        @JavascriptInterface
        public void switchAccount() {
            IUserCenterHandler h = currHandler("switchAccount");
            if (h != null) {
                h.switchAccount();
            }
        }

        @JavascriptInterface
        public void switchFloatView(boolean isHide) {
            IUserCenterHandler h = currHandler("switchFloatView");
            if (h != null) {
                h.switchFloatView(isHide);
            }
        }

        @JavascriptInterface
        public void onIDCardVerifySuccess(String idCardNumber) {
            IUserCenterHandler h = currHandler("onIDCardVerifySuccess");
            if (h != null) {
                h.onIDCardVerifySuccess(idCardNumber);
            }
        }

        @JavascriptInterface
        public void onPasswordChanged() {
            IUserCenterHandler h = currHandler("onPasswordChanged");
            if (h != null) {
                h.onPasswordChanged();
            }
        }

        @JavascriptInterface
        public void bindSocialAccount(String socialType, String uid) {
            IUserCenterHandler h = currHandler("bindSocialAccount");
            if (h != null) {
                h.bindSocialAccount(socialType, uid);
            }
        }

        @JavascriptInterface
        public void onSocialAccountUnBind(String socialType, String uid, String loginName) {
            IUserCenterHandler h = currHandler("onSocialAccountUnBind");
            if (h != null) {
                h.onSocialAccountUnBind(socialType, uid, loginName);
            }
        }

        @JavascriptInterface
        public void onPhoneUnbind(String phone) {
            IUserCenterHandler h = currHandler("onPhoneUnbind");
            if (h != null) {
                h.onPhoneUnbind(phone);
            }
        }
    }
}
