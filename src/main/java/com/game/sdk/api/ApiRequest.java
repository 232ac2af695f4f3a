/*
 * Builds and sends one signed POST to the SDK server and turns the JSON reply into either a
 * success or a numbered failure. A Builder collects the non-empty parameters. execute then adds
 * the shared fields appID, timestamp and packID, plus a sign over all of them, resolves the path
 * against the base URL and posts through HttpClient. The reply's code field (S_CODE_*) is mapped
 * onto the R_CODE_* values given to IResponseCallback, which the impl classes wrap into typed
 * IApiListener results.
 */
package com.game.sdk.api;

import android.text.TextUtils;

import com.game.sdk.XPlatform;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.http.HttpClient;
import com.game.sdk.common.http.IHttpClientListener;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.SignUtils;
import com.game.sdk.utils.PackIDUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest {

    /**
     * Values of the code field in the server's JSON reply.
     */
    public static final int S_CODE_FAILURE = 1;
    public static final int S_CODE_SUCCESS = 0;
    public static final int S_CODE_EXCEPTION = -1;
    public static final int S_CODE_TOKEN_INVALID = 2;

    /**
     * Error codes passed to IResponseCallback.onFailed and on to IApiListener, kept separate from
     * the server's own codes.
     */
    public static final int R_CODE_SUCCESS = 0;
    public static final int R_CODE_FAIL = 1;
    public static final int R_CODE_NETWORK_ERROR = 2;
    public static final int R_CODE_RESPONSE_ERROR = 3;
    public static final int R_CODE_EXCEPTION = 4;
    public static final int R_CODE_TOKEN_INVALID = 5;

    /**
     * This is the Builder's own map, not a copy, so the fields execute adds also appear in that
     * builder's map.
     */
    private Map<String, String> params;
    private String url;

    private ApiRequest() {
    }

    public void execute(final IResponseCallback callback) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (!params.containsKey("appID")) {
            params.put("appID", GlobalConfig.getInstance().getAppID());
        }
        if (!params.containsKey("timestamp")) {
            // Seconds since the epoch as a decimal string, so 12345678 ms becomes "12345".
            params.put("timestamp", "" + (System.currentTimeMillis() / 1000));
        }
        if (!params.containsKey("packID")) {
            params.put("packID", PackIDUtils.getSubPackID(UGApplicationWrapper.getCurrApplication()));
        }
        // Added last, so the signature covers the appID, timestamp and packID set above as well as
        // the caller's parameters; a sign supplied by the caller is kept as is.
        if (!params.containsKey("sign")) {
            params.put("sign", SignUtils.sign(params, GlobalConfig.getInstance().getAppKey()));
        }
        String fullUrl = getUrl(url);
        HttpClient.getInstance().post(fullUrl, params, new IHttpClientListener() {
            @Override
            public void onSuccess(String result) {
                Log.d("XSDK", "api request result. url:" + url + "; result:" + result);
                // Without a callback the reply is only logged.
                if (callback == null) return;
                try {
                    JSONObject json = new JSONObject(result);
                    // A response without "code" counts as failure.
                    int errCode = json.optInt("code", S_CODE_FAILURE);
                    String errMsg = json.optString("msg", "");
                    // Code 0 passes the whole reply to onSuccess, code 2 gives
                    // R_CODE_TOKEN_INVALID (5), and any other code gives R_CODE_FAIL (1) with the
                    // reply's msg or an empty string.
                    if (errCode == S_CODE_SUCCESS) {
                        callback.onSuccess(json);
                    } else if (errCode == S_CODE_TOKEN_INVALID) {
                        callback.onFailed(R_CODE_TOKEN_INVALID, errMsg);
                    } else {
                        callback.onFailed(R_CODE_FAIL, errMsg);
                    }
                } catch (Exception e) {
                    // Reached on non-JSON replies, and also when callback.onSuccess itself throws,
                    // since that call sits inside this try; both cases end as
                    // R_CODE_RESPONSE_ERROR.
                    Log.e("XSDK", "api request failed", e);
                    callback.onFailed(R_CODE_RESPONSE_ERROR, "api response parse failed");
                }
            }

            @Override
            public void onFail() {
                // Transport failures carry no server message and map to R_CODE_NETWORK_ERROR.
                if (callback != null) {
                    callback.onFailed(R_CODE_NETWORK_ERROR, "api request failed. network error");
                }
            }
        });
    }

    protected String getBaseUrl() {
        // A custom URL set on XPlatform takes priority; a null or empty one falls back to the
        // ug.server.url local config entry.
        String baseUrl = XPlatform.getInstance().getCustomServerUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = GlobalConfig.getInstance().getLocalConfig("ug.server.url");
        }
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl;
    }

    protected String getUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return getBaseUrl();
        }
        // A path beginning with http is treated as a full URL and sent as is, without the base
        // URL.
        if (path.startsWith("http") || path.startsWith("https")) {
            return path;
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return getBaseUrl() + path;
    }

    public static class Builder {
        private String url;
        private Map<String, String> params;

        public Builder(String url) {
            this.url = url;
            this.params = new HashMap<String, String>();
        }

        public Builder addParam(String key, String val) {
            // Empty keys or values are logged and dropped rather than sent, so optional fields
            // simply go missing from the request; a repeated key overwrites the earlier value.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
                Log.d("XSDK",  "ApiRequest ignore a null param.key:" + key + ";val:" + val);
                return this;
            }
            params.put(key, val);
            return this;
        }

        public ApiRequest build() {
            ApiRequest request = new ApiRequest();
            request.url = url;
            request.params = params;
            return request;
        }
    }


}
