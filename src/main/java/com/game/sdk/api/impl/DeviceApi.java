/*
 * Reports the device to the server. init registers it and returns the server's UGConfig, while
 * update re-sends the same fields and only reports success or failure. Both build their parameters
 * from UDevice plus the sub-channel from GlobalConfig, and pass ApiRequest failures through
 * unchanged.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.config.UGConfig;
import com.game.sdk.data.UDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApi {

    public static void init(UDevice device, final IApiListener<UGConfig> listener) {
        // Any device field that is null or empty, such as an empty oaid or mac, is dropped by the
        // Builder instead of being sent.
        new ApiRequest.Builder("/user/device/init")
                .addParam("deviceID", device.getDeviceID())
                .addParam("oaid", device.getOaid())
                .addParam("mac", device.getMac())
                .addParam("deviceType", device.getDeviceType())
                .addParam("osType", "" + device.getOsType())
                .addParam("osVersion", device.getOsVersion())
                .addParam("screenHeight", device.getScreenHeight())
                .addParam("screenWidth", device.getScreenWidth()).addParam("language", device.getLanguage())
                .addParam("channelID", "" +  GlobalConfig.getInstance().getSubChannel())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            JSONObject d = json.optJSONObject("data");
                            if (d == null) {
                                listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "user/init failed. response parse failed");
                                return;
                            }

                            UGConfig u = new UGConfig();
                            // fromJson can throw JSONException, which is caught below and reported
                            // as R_CODE_RESPONSE_ERROR, the same code used for a missing data
                            // object.
                            u.fromJson(d);
                            listener.onSuccess(u);
                        } catch (JSONException e) {
                            Log.e("XSDK", "user/init failed. response parse failed with exception.", e);
                            listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "user/init failed. response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errMsg) {
                        listener.onFailed(errorCode, errMsg);
                    }
                });
    }

    /**
     * Takes a raw IApiListener that must not be null; on success it receives a fixed message
     * string rather than anything parsed from the reply.
     */
    public static void update(UDevice device, final IApiListener listener) {
        // Same parameters as init but a different path, so a change to one parameter list has to
        // be made in both.
        new ApiRequest.Builder("/user/device/updateForAndroid")
                .addParam("deviceID", device.getDeviceID())
                .addParam("oaid", device.getOaid())
                .addParam("mac", device.getMac())
                .addParam("deviceType", device.getDeviceType())
                .addParam("osType", "" + device.getOsType())
                .addParam("osVersion", device.getOsVersion())
                .addParam("screenHeight", device.getScreenHeight())
                .addParam("screenWidth", device.getScreenWidth())
                .addParam("language", device.getLanguage())
                .addParam("channelID", "" +  GlobalConfig.getInstance().getSubChannel())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // The reply body is ignored; reaching this point already means the server
                        // returned code 0.
                        listener.onSuccess("update device success");
                    }

                    @Override
                    public void onFailed(int errorCode, String errMsg) {
                        listener.onFailed(errorCode, errMsg);
                    }
                });
    }
}
