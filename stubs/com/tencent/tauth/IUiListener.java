// Stand-in for the QQ open SDK's result listener (com.tencent.tauth.IUiListener); not the real SDK.
package com.tencent.tauth;

public interface IUiListener {

    /** The QQ app authorised: a JSONObject with access_token, expires_in and openid. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
