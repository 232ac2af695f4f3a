// Stand-in for the AliYun number-auth SDK's auth-page click listener (com.mobile.auth.gatewayauth); not
// the real SDK.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String jsonObj);
}
