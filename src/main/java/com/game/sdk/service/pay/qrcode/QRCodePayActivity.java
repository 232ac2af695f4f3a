/*
 * Shows the QR code payment page inside a WebView, with no external app step. onCreate locks the
 * screen to portrait, appends the platform marker to the intent's url and loads it. The page
 * signals completion by calling payResult on the "platform" object. That call and the back key
 * both close the screen and have QRCodePayPlugin query the order.
 */
package com.game.sdk.service.pay.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.common.web.IJsAlertListener;
import com.game.sdk.common.web.SimpleWCClient;
import com.game.sdk.common.web.SimpleWVDownloadListener;

/**
 * 二维码支付H5支付页面
 */
public class QRCodePayActivity extends Activity {

    private WebView webview;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_qrcode_h5_webview"));

        Intent intent = getIntent();

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        this.url = intent.getStringExtra("url");
        // The suffix starts with "&", so the incoming url must already have a query string for it
        // to form a valid parameter.
        this.url += "&platform=android";
        Log.d("XSDK", "qrcode h5 pay url:" + this.url);
        initWebView();
    }

    // 初始化WebView
    private void initWebView() {
        webview = (WebView) ResourceUtils.getView(this, "R.id.ug_qrcode_web_client");
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Lets page scripts open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE fetches the page from the network on every load instead of serving a
        // cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.addJavascriptInterface(new JsCallInterface(), "platform");

        // Page alerts are dropped without showing their message.
        webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            @Override
            public void onJsAlert(String message, JsResult result) {
                // 忽略页面弹窗
            }
        }));

        // 处理H5中的下载链接
        webview.setDownloadListener(new SimpleWVDownloadListener(this));

        webview.loadUrl(this.url);
    }

    public class JsCallInterface {

        /**
         * The WebView calls this on a background thread; it closes the screen first and then
         * starts the order check.
         */
        @JavascriptInterface
        public void payResult() {
            Log.d("XSDK", "qrcode h5 pay result callback called.");
            QRCodePayActivity.this.finish();
            QRCodePayPlugin.getInstance().onPayBack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("XSDK", "onResume called in WXH5Activity");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("XSDK", "onPause called in WXH5Activity. enter weixin pay ");
    }

    /**
     * Back closes the page and starts the order check instead of stepping back through WebView
     * history.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                QRCodePayPlugin.getInstance().onPayBack();
                return true;
        }

        return super.onKeyDown(keyCode, keyEvent);
    }
}
