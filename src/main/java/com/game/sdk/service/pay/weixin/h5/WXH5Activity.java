package com.game.sdk.service.pay.weixin.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.common.web.IJsAlertListener;
import com.game.sdk.common.web.SimpleWCClient;
import com.game.sdk.common.web.SimpleWVDownloadListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WXH5Activity extends Activity {

	private String url;
	private String referer;
	private String redirectUrl;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_wx_h5_webview"));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		
		Intent intent = getIntent();
		redirectUrl = intent.getStringExtra("redirectUrl");
		url = intent.getStringExtra("url");
		referer = intent.getStringExtra("referer");
		// Even on bad input, onPayBack runs so that the order check reports a result to the
		// listener instead of leaving it waiting.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(referer)) {
			Log.e("XSDK", "url and referer can not be null");
			WXH5PayPlugin.getInstance().onPayBack();
			finish();
			return;
		}
		referer = referer.trim();
		if (!referer.startsWith("http")) {
			referer = "http://" + referer;
		}
		try {
			// The '&' assumes url already has a query string. Encoding keeps the redirect's own
			// "?platform=android" from being read as parameters of the outer URL.
			url += "&redirect_url=" + URLEncoder.encode(redirectUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d("XSDK", "weixin h5 pay redirect url:" + redirectUrl + ";url:" + url + ";referer:" + referer);


		initWebView();
	}

	private void initWebView() {
		webview = (WebView) ResourceUtils.getView(this, "R.id.ug_wx_web_client");
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		WebSettings settings = webview.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);


		// The page's JavaScript reaches JsCallInterface under the global name platform.
		webview.addJavascriptInterface(new JsCallInterface(), "platform");

		webview.setWebViewClient(new WebViewClient() {

			// The request-based overload forwards to the string overload so both callback forms
			// share one rule.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				return shouldOverrideUrlLoading(view, url);
			}


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("XSDK", "weixin h5 pay url:" + url);
				// The WebView cannot load the weixin scheme itself, so an ACTION_VIEW intent asks
				// the system to open WeChat with the pay URL.
				if (url.startsWith("weixin://wap/pay?")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					Log.d("XSDK", "load url with referer............." + url);
					Map<String, String> header = new HashMap<String, String>();
					header.put("Referer", referer);
					// Reloading by hand sends the Referer header with every in-page navigation;
					// returning true stops the WebView's own load of the same URL.
					view.loadUrl(url, header);
				}
				return true;
			}

		});

		// JavaScript alerts are received but nothing is done with them.
		webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {

			@Override
			public void onJsAlert(String url, JsResult result) {
			}
		}));

		// 供js下载回调
		webview.setDownloadListener(new SimpleWVDownloadListener(this));
		Log.d("XSDK", "weixin h5 pay refer url:" + referer);

		Map<String, String> header = new HashMap<String, String>();
		header.put("Referer", referer);

		webview.loadUrl(url, header);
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
	 * Back finishes the page and still triggers the order check, since the payment may already
	 * have completed in WeChat.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			WXH5PayPlugin.getInstance().onPayBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 微信H5支付结果供js回调客户端的接口
	 */
	public class JsCallInterface {

		/**
		 * Android runs JavascriptInterface methods on a WebView background thread, so onPayBack
		 * and the listener calls it leads to run off the main thread.
		 */
		@JavascriptInterface
		public void payResult() {
			Log.d("XSDK", "weixin h5 pay result callback called.");
			WXH5Activity.this.finish();
			WXH5PayPlugin.getInstance().onPayBack();
		}

	}
}
