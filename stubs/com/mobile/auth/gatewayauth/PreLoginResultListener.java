// Stand-in for the AliYun number-auth SDK's pre-login listener (com.mobile.auth.gatewayauth); not the
// real SDK.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
