/*
 * Runs a hosted payment page. onCreate reads a payment url and a redirect url from the launching
 * intent. initWebView sends the payment url to whatever app handles ACTION_VIEW and loads the
 * redirect url in its own WebView, where scripts can call payResult on the object named
 * "platform". That callback and the back key both close the screen and have MiHuaPayPlugin query
 * the order, so the outcome comes from the server query rather than from the page.
 */
package com.game.sdk.service.pay.mihua;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.common.web.IJsAlertListener;
import com.game.sdk.common.web.SimpleWCClient;
import com.game.sdk.common.web.SimpleWVDownloadListener;

/**
 * 米花支付H5支付页面
 */
public class MiHuaPayActivity extends Activity {

    private WebView webview;
    private String url;
    private String redirectUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_mihua_h5_webview"));

        Intent intent = getIntent();
        this.url = intent.getStringExtra("url");
        this.url += "&platform=android";
        Log.d("XSDK", "mihua h5 pay url:" + this.url);
        this.redirectUrl = intent.getStringExtra("redirectUrl");
        initWebView();
    }
    // 初始化WebView
    private void initWebView() {
        webview = (WebView) ResourceUtils.getView(this, "R.id.ug_mihua_web_client");
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebSettings webSettings = webview.getSettings();

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 缩放操作
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webview.addJavascriptInterface(new JsCallInterface(), "platform");

        //被WebView控制
        webview.setWebViewClient(new WebViewClient() {
        });

        // Page alerts appear as a tip instead of a dialog, and confirming the JsResult lets the
        // page script continue past alert().
        webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            @Override
            public void onJsAlert(String message, JsResult result) {
                ResourceUtils.showTipStr(MiHuaPayActivity.this, message);
                result.confirm();
            }
        }));

        // 处理H5中的下载链接
        webview.setDownloadListener(new SimpleWVDownloadListener(this));

        // 自动跳转一次
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.url)));

        // The external view intent fires first with the suffixed url; the WebView then loads
        // redirectUrl, which stays on screen while the user pays elsewhere and can report back
        // through payResult.
        this.webview.loadUrl(this.redirectUrl);
    }

    /**
     * The WebView calls these methods on a background thread, not the UI thread; payResult closes
     * this screen first and then starts the server-side order check.
     */
    public class JsCallInterface {

        @JavascriptInterface
        public void payResult() {
            Log.d("XSDK", "mihua h5 pay result callback called.");
            MiHuaPayActivity.this.finish();
            MiHuaPayPlugin.getInstance().onPayBack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("XSDK", "onResume called in MiHuaPayActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("XSDK", "onResume called in MiHuaPayActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("XSDK", "onPause called in MiHuaPayActivity.");
    }

    /**
     * Back is handled like a finished payment: instead of stepping back through WebView history,
     * the screen closes and the order query starts, so a user who leaves the page still gets a
     * success or failure.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                MiHuaPayPlugin.getInstance().onPayBack();
                return true;
        }

        return super.onKeyDown(keyCode, keyEvent);
    }
}
