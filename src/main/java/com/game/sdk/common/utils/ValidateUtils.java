/*
 * Checks user names against a single regular expression.
 */
package com.game.sdk.common.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class ValidateUtils {

    /**
     * 用户名：6-20位，字母开头，只含字母、数字和下划线
     * (a leading letter keeps a username from looking like a phone number).
     */
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{5,19}$");

    public static boolean isMatchedUserName(String userName) {
        // The isEmpty test comes first, so null returns false instead of reaching the matcher.
        return !TextUtils.isEmpty(userName) && USER_NAME.matcher(userName).matches();
    }
}
