// Stand-in for the AliYun number-auth SDK's token listener (com.mobile.auth.gatewayauth); not the real SDK.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    /** A TokenRet JSON: 600001 the auth page is shown, 600000 with the token, other codes informative. */
    void onTokenSuccess(String ret);

    /** A TokenRet JSON: 700001 the user chose another login, anything else the environment failed. */
    void onTokenFailed(String ret);
}
