/*
 * Shows one web page full-screen with a title bar and a close button. The page URL comes from the
 * "url" intent extra and the title from the "name" extra. The WebView is set up before the URL is
 * loaded.
 */
package com.game.sdk.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.common.web.IWebPageListener;
import com.game.sdk.common.web.SimpleWVClient;

public class ProtocolWebActivity extends Activity {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the window starts in landscape rather than rotating
        // after creation.
        if(GlobalConfig.getInstance().isOrientationLandscape()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_protocol_dialog_view"));
        LinearLayout btnClose = (LinearLayout) ResourceUtils.getView(this, "R.id.ug_btn_close");
        btnClose.setClickable(true);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolWebActivity.this.finish();
            }
        });

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("name");
        ((TextView)ResourceUtils.getView(this, "R.id.ug_protocol_title")).setText(title);
        webview = (WebView) ResourceUtils.getView(this, "R.id.ug_webview");
        // Scrollbars sit inside the content, and only vertical scrolling shows a bar.
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        initWebView(this);
        webview.loadUrl(url);
    }

    private void initWebView(Context context) {
        WebSettings ws = webview.getSettings();
        // Scripts and DOM storage are switched on for pages that rely on them, and text without a
        // declared charset is read as UTF-8.
        ws.setJavaScriptEnabled(true);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setDomStorageEnabled(true);

        // 自动适应屏幕
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        webview.setWebViewClient(new SimpleWVClient(new IWebPageListener() {
            @Override
            public void onPageStarted() {

            }

            @Override
            public void onPageFinished() {

            }
        }));

        // Returning false from shouldOverrideUrlLoading makes the WebView load each followed link
        // itself instead of handing it to another app.
        webview.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }
}
