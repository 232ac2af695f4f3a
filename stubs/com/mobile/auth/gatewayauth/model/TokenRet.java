// Stand-in for the AliYun number-auth SDK's result model (com.mobile.auth.gatewayauth.model.TokenRet);
// not the real SDK. A result is the JSON {"code", "msg", "token"}.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only code and token are kept here. The SDK's TokenRet also carries msg and further result
 * fields.
 */
public class TokenRet {

    private String code = "";
    private String token = "";

    /** Never null: text that is not a result gives empty code and token. */
    public static TokenRet fromJson(String json) {
        TokenRet ret = new TokenRet();
        try {
            JSONObject obj = new JSONObject(json);
            ret.code = obj.optString("code");
            ret.token = obj.optString("token");
        } catch (JSONException e) {
            // not a result: stays empty
        }
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
