/*
 * Receives AliYunOneLogin's result: the server user, or a failure message.
 */
package com.game.sdk.service.login.onelogin;

import com.game.sdk.data.UUser;

public interface IOneLoginListener {
    void onSuccess(UUser data);

    void onFailed(String msg);
}
