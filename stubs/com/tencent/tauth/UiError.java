// Stand-in for the QQ open SDK's error value (com.tencent.tauth.UiError); not the real SDK.
package com.tencent.tauth;

/**
 * Has no errorDetail field, unlike the QQ SDK's UiError.
 */
public class UiError {

    public int errorCode;

    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "UiError(" + errorCode + ", " + errorMessage + ")";
    }
}
