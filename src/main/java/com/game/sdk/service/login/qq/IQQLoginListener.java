/*
 * Callbacks that report how a QQ login or bind attempt ended.
 */
package com.game.sdk.service.login.qq;

import com.game.sdk.data.UUser;

public interface IQQLoginListener {
	void onQQLoginSuccess(UUser user);

	void onQQLoginFailed(String message);

	void onQQLoginCanceled();
}
