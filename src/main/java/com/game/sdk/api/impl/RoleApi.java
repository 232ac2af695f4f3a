/*
 * Uploads the role data from URoleData to the server, adding the user, device and sub-channel. The
 * listener gets null on success, or the ApiRequest failure unchanged.
 */
package com.game.sdk.api.impl;

import android.text.TextUtils;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.data.URoleData;

import org.json.JSONObject;

public class RoleApi  {

    /**
     * The empty strings used in place of a missing roleName, serverName, vip or extraData are then
     * dropped by the Builder, so those fields are left out of the request. roleLevel is the one
     * fallback actually sent, as "1". The listener must not be null.
     */
    public static void upload(URoleData roleData, String uid, String deviceID, final IApiListener listener) {
        new ApiRequest.Builder("/user/role/upload")
                .addParam("type", "" + roleData.getType())
                .addParam("uid", uid)
                .addParam("serverID", roleData.getServerID())
                .addParam("roleID", roleData.getRoleID())
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .addParam("deviceID", deviceID)
                .addParam("roleName", TextUtils.isEmpty(roleData.getRoleName()) ? "" : roleData.getRoleName())
                .addParam("roleLevel", TextUtils.isEmpty(roleData.getRoleLevel()) ? "1" : roleData.getRoleLevel())
                .addParam("serverName", TextUtils.isEmpty(roleData.getServerName()) ? "" : roleData.getServerName())
                .addParam("vip", TextUtils.isEmpty(roleData.getVip()) ? "" : roleData.getVip())
                .addParam("createTime", "" + roleData.getCreateTime())
                .addParam("lastLevelUpTime", "" + roleData.getLastLevelUpTime())
                .addParam("extraData", !TextUtils.isEmpty(roleData.getExtraData()) ? roleData.getExtraData() : "")
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // The raw listener receives no data on success, only a null result.
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String errMsg) {
                        listener.onFailed(errorCode, errMsg);
                    }
                });
    }

}
