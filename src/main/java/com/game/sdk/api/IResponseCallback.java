package com.game.sdk.api;

import org.json.JSONObject;

/**
 * Low-level callback of ApiRequest.execute. errorCode is one of the ApiRequest R_CODE values.
 */
public interface IResponseCallback {

    /**
     * 请求成功, 即接口返回 {code: 0, ....}
     */
    void onSuccess(JSONObject json);

    /**
     * 请求是否失败了，包括 网络请求失败 ，解析失败（格式不是标准JSON） 和 业务失败（即code != 0）
     */
    void onFailed(int errorCode, String errMsg);


}
