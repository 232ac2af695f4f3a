/*
 * Wraps the account endpoints: register, log in through several providers, bind, SMS codes,
 * password reset, ID-card check and user messages. Each public method builds an ApiRequest from
 * its path and parameters, runs it, and turns the callback into a call on the caller's
 * IApiListener. Login and register responses go through parseLoginResult, which stamps a fixed
 * login type per method on the UUser. Success responses that cannot be parsed become failures with
 * ApiRequest.R_CODE_EXCEPTION, while request failures are forwarded with their own code and
 * message. Methods that return no data call onSuccess(null).
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UMessage;
import com.game.sdk.data.UUser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

    public static void registerWithUserName(String username, String password, String deviceID, final IApiListener<UUser> listener) {
        // channelID is read from GlobalConfig's sub channel when the builder chain runs. The login
        // methods that send it read it the same way, while the bind, reset and auto-login calls do
        // not send it.
        ApiRequest request = new ApiRequest.Builder("/user/registerWithName")
                .addParam("username", username)
                .addParam("password", password)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                // Login type 1 is also stamped by registerWithAuto and login, so users from these
                // three calls cannot be told apart by type.
                UUser user = parseLoginResult(1, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    // A success response without a usable data object reaches the listener as a
                    // failure instead of as onSuccess(null).
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "registerWithUserName response parse failed");
                }
            }

            @Override public void onFailed(int errorCode, String msg) {
                // Server or transport errors are passed on with the original code and message
                // untouched.
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * Only the device ID and sub channel are sent: no username, password or phone number.
     */
    public static void registerWithAuto(String deviceID, final IApiListener<UUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/autoRegister")
                .addParam("deviceID", deviceID)
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                UUser user = parseLoginResult(1, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "registerWithAuto response parse failed");
                }
            }

            @Override public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    public static void registerWithPhone(String phone, String validCode, String password, String deviceID, final IApiListener<UUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/registerWithPhone")
                .addParam("phoneNum", phone)
                .addParam("code", validCode)
                .addParam("password", password)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                // Login type 2 is shared with oneLogin and phoneLogin.
                UUser user = parseLoginResult(2, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "registerWithPhone response parse failed");
                }
            }

            @Override public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * Same endpoint and parameters as sendSMSCode, with validType fixed to "2", so it behaves like
     * sendSMSCode(2, phone, listener).
     */
    public static void sendCodeForNoneExistsPhoneNum(String phone, final IApiListener listener) {
        ApiRequest request = new ApiRequest.Builder("/user/smsCode")
                .addParam("phoneNum", phone)
                .addParam("validType", "2")
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                // The response body is ignored and the listener always receives null on success.
                listener.onSuccess(null);
            }

            @Override public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * validType is sent as its decimal text: for example, 3 becomes "3".
     */
    public static void sendSMSCode(int validType, String phone, final IApiListener listener) {
        ApiRequest request = new ApiRequest.Builder("/user/smsCode")
                .addParam("phoneNum", phone)
                .addParam("validType", "" + validType)
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                listener.onSuccess(null);
            }

            @Override public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * Sends the same four parameters as registerWithUserName but to the login path, and it parses
     * the result the same way with type 1.
     */
    public static void login(String username, String password, String deviceID, final IApiListener<UUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/login")
                .addParam("username", username)
                .addParam("password", password)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                UUser user = parseLoginResult(1, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "login response parse failed");
                }
            }

            @Override public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    public static void silentLogin(String deviceID, final IApiListener<UUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/silentLogin")
                .addParam("deviceID", deviceID)
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                // Type 3 is stamped only here.
                UUser user = parseLoginResult(3, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "silent login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * The WeChat code goes out under the generic "code" parameter name, the same one the phone and
     * SMS methods use for the verification code.
     */
    public static void wxLogin(String deviceID, String weixinCode, final IApiListener<UUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/wxLogin")
                .addParam("deviceID", deviceID)
                .addParam("code", weixinCode)
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                UUser user = parseLoginResult(4, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "wx login response parse failed");
                }
            }

            @Override public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * Sends no deviceID or channelID. The response is still parsed into a UUser with type 4, the
     * same as wxLogin, so the listener gets the user object back.
     */
    public static void wxBind(String weixinCode, String uid, final IApiListener<UUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/center/bindWX")
                .addParam("code", weixinCode)
                .addParam("uid", uid)
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                UUser user = parseLoginResult(4, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "wx bind response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * QQ登录
     * @param deviceID
     * @param accessToken
     * @param openID
     * @param listener
     */
    public static void qqLogin(String deviceID, String accessToken, String openID, final IApiListener<UUser> listener) {
        // The open ID is sent as lowercase "openid". Both QQ calls stamp login type 8.
        ApiRequest request = new ApiRequest.Builder("/user/qqLogin")
                .addParam("deviceID", deviceID)
                .addParam("accessToken", accessToken)
                .addParam("openid", openID)
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                UUser user = parseLoginResult(8, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "qq login response parse failed");
                }
            }

            @Override public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * QQ绑定
     * @param accessToken
     * @param openID
     * @param uid
     * @param listener
     */
    public static void qqBind(String accessToken, String openID, String uid, final IApiListener<UUser> listener) {
        // Binds by uid with no device or channel. The result is parsed like qqLogin, so the
        // listener receives a UUser with type 8.
        ApiRequest request = new ApiRequest.Builder("/user/center/bindQQ")
                .addParam("accessToken", accessToken)
                .addParam("openid", openID)
                .addParam("uid", uid)
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                UUser user = parseLoginResult(8, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "qq bind response parse failed");
                }
            }

            @Override public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * The open ID here uses the key "openID", unlike the QQ calls. Both Tap calls stamp login type
     * 6.
     */
    public static void tapLogin(String deviceID, String openID, String tokenData, final IApiListener<UUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/tapLogin")
                .addParam("deviceID", deviceID)
                .addParam("openID", openID)
                .addParam("tokenData", tokenData)
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                UUser user = parseLoginResult(6, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "tap login response parse failed");
                }
            }

            @Override public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * Parameters are the uid plus the same openID and tokenData that tapLogin sends. The parsed
     * UUser carries type 6.
     */
    public static void tapBind(String uid, String openID, String tokenData, final IApiListener<UUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/center/bindTapTap")
                .addParam("uid", uid)
                .addParam("openID", openID)
                .addParam("tokenData", tokenData)
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                UUser user = parseLoginResult(6, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "tap bind response parse failed");
                }
            }

            @Override public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * Only a token identifies the user here. The result is stamped with type 2, like the
     * phone-based calls.
     */
    public static void oneLogin(String token, String deviceID, final IApiListener<UUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/oneLogin")
                .addParam("token", token)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                UUser user = parseLoginResult(2, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "one login response parse failed");
                }
            }

            @Override public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * The listener is raw-typed, but on success it receives a UUser, so callers must cast it.
     */
    public static void phoneLogin(String phoneNum, String validCode, String deviceID, boolean isReg, final IApiListener listener) {
        String urlPath;
        // true:登录注册，false:登录
        if (!isReg) {
            // isReg only chooses the path. The parameters and the parsing are identical for both
            // paths.
            urlPath = "/user/loginPhoneWithoutRegister";
        } else {
            urlPath = "/user/loginWithPhone";
        }
        ApiRequest request = new ApiRequest.Builder(urlPath)
                .addParam("phoneNum", phoneNum)
                .addParam("code", validCode)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                // Both paths stamp login type 2.
                UUser user = parseLoginResult(2, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "phone login response parse failed");
                }
            }

            @Override public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * No user data is parsed, and the listener gets null on success.
     */
    public static void resetPassword(String phone, String validCode, String newPassword, final IApiListener listener) {
        ApiRequest request = new ApiRequest.Builder("/user/resetPassword")
                .addParam("password", newPassword)
                .addParam("phoneNum", phone)
                .addParam("code", validCode)
                .build();
        request.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * Unlike wxBind, qqBind and tapBind, this phone binding parses nothing and reports success
     * with null.
     */
    public static void bind(String uid, String phone, String validCode, final IApiListener listener) {
        ApiRequest request = new ApiRequest.Builder("/user/bind")
                .addParam("uid", uid)
                .addParam("phoneNum", phone)
                .addParam("code", validCode)
                .build();
        request.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    public static void verifyIDCard(String uid, String idCard, String name, final IApiListener<Boolean> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/idCardVerify")
                .addParam("uid", uid)
                .addParam("idCard", idCard)
                .addParam("name", name)
                .build();
        request.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing data object gives a failure with code -1 rather than
                // ApiRequest.R_CODE_EXCEPTION.
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    listener.onFailed(-1, "data parse failed");
                    return;
                }
                // limitState defaults to 0 when absent, and only exactly 1 yields true. For
                // example, 1 → true, while 0, 2 or a missing key → false.
                int limitState = data.optInt("limitState", 0);
                listener.onSuccess(limitState == 1);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * loginType comes from the caller instead of being fixed, and it is declared final so the
     * anonymous callback can read it. For example, autoLogin(8, ...) stamps 8 on the returned
     * UUser.
     */
    public static void autoLogin(final int loginType, String uid, String token, String deviceID, final IApiListener<UUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/autoLogin")
                .addParam("uid", uid)
                .addParam("token", token)
                .addParam("deviceID", deviceID)
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                UUser user = parseLoginResult(loginType, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    public static void getMessage(int posType, final IApiListener<UMessage> listener){
        // posType is sent as decimal text, and the response is parsed by parseMessageResult
        // instead of the login parser.
        ApiRequest request = new ApiRequest.Builder("/user/message")
                .addParam("posType", "" + posType)
                .build();
        request.execute(new IResponseCallback() {
            @Override public void onSuccess(JSONObject response) {
                UMessage msg = parseMessageResult(response);
                if (msg != null) {
                    listener.onSuccess(msg);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "get message response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                listener.onFailed(errorCode, msg);
            }
        });
    }

    /**
     * Shared by every login, register and provider-bind call. It returns null for a missing data
     * object or a JSONException, and each caller turns that null into R_CODE_EXCEPTION.
     */
    private static UUser parseLoginResult(int loginType, JSONObject response) {
        try {
            JSONObject dataObj = response.optJSONObject("data");
            if (dataObj == null) {
                return null;
            }
            UUser user = new UUser();
            user.buildFromJSON(dataObj);
            // Set after buildFromJSON, so the value passed in is the last one written to the user.
            user.setLoginType(loginType);
            return user;
        } catch (JSONException e) {
            // Only JSONException, which buildFromJSON can throw, is caught here. Other runtime
            // exceptions propagate out of the callback.
            Log.e("XSDK", "login failed. response parse failed with exception.", e);
            return null;
        }
    }

    /**
     * Works like parseLoginResult but stamps no type. It returns null for a missing data object or
     * a JSON error.
     */
    private static UMessage parseMessageResult(JSONObject response){
        try {
            JSONObject dataObj = response.optJSONObject("data");
            if (dataObj == null) {
                return null;
            }
            UMessage msg = new UMessage();
            msg.buildFromJSON(dataObj);
            return msg;
        } catch (JSONException e) {
            Log.e("XSDK", "get message failed. response parse failed with exception.", e);
            return null;
        }
    }
}
