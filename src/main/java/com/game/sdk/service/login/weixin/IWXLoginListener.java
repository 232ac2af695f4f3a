/*
 * Callbacks reporting the outcome of a WeChat login or bind.
 */
package com.game.sdk.service.login.weixin;

import com.game.sdk.data.UUser;

public interface IWXLoginListener {

    void onWXLoginFailed(String msg);
    void onWXLoginSuccess(UUser user);
    void onWXLoginCanceled();
}
