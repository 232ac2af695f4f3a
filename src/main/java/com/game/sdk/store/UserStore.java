/*
 * Singleton that stores the auto-login preference as an int flag in app preferences through
 * StoreUtils.
 */
package com.game.sdk.store;

import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.utils.StoreUtils;

/**
 * 当前登录用户 本地保存
 */
public class UserStore {


    /**
     * 单例类
     */
    private static UserStore instance;


    private final String KEY = "ug.store.user";

    private final String AUTO_LOGIN_KEY = "ug.store.autoLogin";

    private UserStore() {

    }

    public static UserStore getInstance() {
        if (instance == null) {
            instance = new UserStore();
        }
        return instance;
    }


    public void saveAutoLoginState(boolean autoLogin) {
        StoreUtils.putInt(UGApplicationWrapper.getCurrApplication(), AUTO_LOGIN_KEY, autoLogin ? 1 : 0);
    }

    public boolean getAutoLoginState() {
        // The default of 1 means auto-login reads as on until saveAutoLoginState(false) stores 0.
        return StoreUtils.getInt(UGApplicationWrapper.getCurrApplication(), AUTO_LOGIN_KEY, 1) == 1;
    }


}
