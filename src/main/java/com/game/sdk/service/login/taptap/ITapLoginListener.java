/*
 * Callbacks that report how a TapTap login or bind attempt ended.
 */
package com.game.sdk.service.login.taptap;

import com.game.sdk.data.UUser;

public interface ITapLoginListener {

    void onTapLoginSuccess(UUser user);

    void onTapLoginFailed(String message);

    void onTapLoginCanceled();
}
