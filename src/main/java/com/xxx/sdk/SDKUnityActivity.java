/*
 * Bridges a Unity game to a native platform SDK. Unity calls the public methods here with JSON
 * strings; the activity parses them into SDK data objects, hands them to the XPlatform singleton,
 * and reports each outcome back through sendCallback to one fixed Unity GameObject. Logout keeps
 * per-activity state: a pending request ID, the last completed request ID, and a flag set by
 * getBridgeProtocolVersion that switches logout results to a JSON payload. Pay chooses between a
 * legacy plain-string result and a JSON result by whether the request carried a client attempt ID.
 * Each lifecycle override calls super first and then forwards the same event to XPlatform.
 */
package com.xxx.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.game.sdk.XPlatform;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.data.UInitParams;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.analytics.UGAnalytics;
import com.game.sdk.service.IInitListener;
import com.game.sdk.service.ILogoutListener;
import com.game.sdk.service.SDKManager;
import com.game.sdk.service.login.ILoginListener;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.pay.IPayListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every SDK call made here passes this activity as its context, and the static instance is
 * assigned in onCreate.
 */
public class SDKUnityActivity extends UnityPlayerActivity {
    private final String TAG = "SDKUnityActivity";

    /**
     * UnitySendMessage looks the receiver up by this exact name, so it must match the GameObject
     * in the Unity scene; every callback below goes to it.
     */
    public static final String CALLBACK_GAMEOBJECT_NAME = "(u8sdk_callback)";
    public static final String CALLBACK_INIT = "OnInitSuc";
    public static final String CALLBACK_LOGIN = "OnLoginSuc";
    public static final String CALLBACK_LOGIN_FAILED = "OnLoginFailed";
    /**
     * Sent only from the failure path of tryTapAutoLogin, never from the manual login flows.
     */
    public static final String CALLBACK_TAP_AUTO_LOGIN_UNAVAILABLE =
            "OnTapAutoLoginUnavailable";
    public static final String CALLBACK_LOGOUT = "OnLogout";
    public static final String CALLBACK_PAY = "OnPayResult";

    /**
     * Null until the first onCreate, then the most recently created instance; getCurrConext throws
     * while it is null.
     */
    private static SDKUnityActivity context;
    /**
     * Written on the UI thread by logout(String) and read then cleared by the SDK logout listener,
     * which reports it back to Unity.
     */
    private String pendingLogoutRequestId;
    /**
     * Set by the logout listener; logout(String) drops a request whose non-empty ID equals this
     * value, so a repeated ID does not log out twice.
     */
    private String lastCompletedLogoutRequestId;
    /**
     * Volatile so a write from the thread that calls getBridgeProtocolVersion is visible to the
     * thread that runs the logout listener.
     */
    private volatile boolean scopedCallbacksEnabled;

    /**
     * Calling this is the handshake: besides returning protocol number 3 it switches logout
     * reporting to OnLogoutResult, and nothing in this class switches it back.
     */
    public int getBridgeProtocolVersion() {
        scopedCallbacksEnabled = true;
        return 3;
    }

    /**
     * 单例
     * @return 返回当前unity activity对象
     */
    public static SDKUnityActivity getCurrConext() {
        if(context == null) {
            throw new RuntimeException("the unity context is null");
        }

        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * 初始化sdk
     */
    public void initSDK(String paramsJson) {
        // Lenient path: uses the plain SDK init with no server URL, and any orientation other than
        // "landscape", including a misspelled one, becomes portrait (1).
        initSDK(parseInitParams(paramsJson));
    }

    /**
     * Stricter than initSDK(String): orientation must be landscape or portrait ignoring case, and
     * a missing key or malformed JSON becomes an IllegalArgumentException thrown to the caller
     * instead of being logged. For example "LANDSCAPE" maps to 2, "Portrait" to 1, and "auto"
     * throws.
     */
    public void initSDKWithConfig(String paramsJson) {
        try {
            final JSONObject json = new JSONObject(paramsJson);
            final String orientation = json.getString("orientation");
            if (!"landscape".equalsIgnoreCase(orientation)
                    && !"portrait".equalsIgnoreCase(orientation)) {
                throw new IllegalArgumentException("Unsupported SDK orientation.");
            }

            final UInitParams params = new UInitParams(
                    json.getString("appID"),
                    json.getString("appKey"),
                    "landscape".equalsIgnoreCase(orientation)
                            ? 2
                            : 1);
            // Passing the server URL makes initSDK take the initWithConfig branch.
            initSDK(
                    params,
                    json.getString("serverUrl"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Incomplete SDK initialization payload.");
        }
    }

    private void initSDK(UInitParams params) {
        initSDK(params, null);
    }

    /**
     * A null stagedServerUrl selects the plain init; otherwise initWithConfig receives the URL.
     * The logout listener is set again after the init call on every invocation.
     */
    private void initSDK(UInitParams params, String stagedServerUrl) {
        // SDK初始化
        IInitListener callback = new IInitListener() {

            @Override
            public void onInitSuccess() {
                Log.d(TAG, "sdk init success. begin to notify to u3d.");
                // 通知初始化成功
                sendCallback(SDKUnityActivity.CALLBACK_INIT, null);
            }

            @Override
            public void onInitFailed(int errCode, String msg) {
                // Failure is only logged; Unity gets no callback, so the game never receives
                // OnInitSuc in this case.
                Log.d(TAG, "sdk init failed. code:" + errCode + ";msg:" + msg);
            }
        };
        if (stagedServerUrl == null) {
            XPlatform.getInstance().init(this, params, callback);
        } else {
            XPlatform.getInstance().initWithConfig(this, params, stagedServerUrl, callback);
        }

        XPlatform.getInstance().setLogoutListener(new ILogoutListener() {

            @Override
            public void onLogout() {
                Log.d(TAG, "sdk logout. game need to logout");
                // Reads and clears the pending ID and records it as completed. A logout with
                // nothing pending records null, so an earlier completed ID stops blocking a repeat
                // of that ID.
                final String requestId = pendingLogoutRequestId;
                pendingLogoutRequestId = null;
                lastCompletedLogoutRequestId = requestId;

                // In scoped mode Unity gets OnLogoutResult with the request ID (empty when none)
                // and the SDK's last logout session epoch; otherwise it gets the legacy OnLogout
                // with an empty parameter.
                if (scopedCallbacksEnabled) {
                    final JSONObject payload = new JSONObject();
                    try {
                        payload.put("requestId", requestId == null ? "" : requestId);
                        payload.put(
                                "sessionEpoch",
                                SDKManager.getInstance().getLastLogoutSessionEpoch());
                    } catch (JSONException error) {
                        throw new IllegalStateException(error);
                    }
                    sendCallback("OnLogoutResult", payload.toString());
                    return;
                }
                sendCallback(SDKUnityActivity.CALLBACK_LOGOUT, null);
            }
        });
    }

    /**
     * 发送用户登录（即验证）结果到u3d。
     */
    public void sendLoginResult(UUser user) {
        // If any put fails, the exception is printed and whatever fields were already set are
        // still sent; newAccount goes out as the string "1" or "0", not a boolean.
        JSONObject js = new JSONObject();
        try {
            js.put("userID", user.getUid());
            js.put("sdkSessionEpoch", LoginManager.getInstance().getSessionEpoch());
            js.put("username", user.getName());
            js.put("token", user.getToken());
            js.put("newAccount",
                    user.isNewAccount() ? "1" : "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendCallback(SDKUnityActivity.CALLBACK_LOGIN, js.toString());
    }

    // 把日志打印到Android端
    public void nativeLog(String message) {
        Log.d(TAG, message);
    }

    /**
     * 显示登录UI（SDK内置實現）
     */
    public void login() {
        // Manual and tap login share beginLogin and the same callbacks; only the SDK entry point
        // differs.
        beginLogin(false);
    }

    public void tapLogin() {
        beginLogin(true);
    }

    /**
     * Success reuses sendLoginResult, so Unity sees the same OnLoginSuc payload as a manual login;
     * failure sends a separate callback that carries only a message, not the error code.
     */
    public void tryTapAutoLogin() {
        XPlatform.getInstance().tryTapAutoLogin(this, new ILoginListener() {
            @Override
            public void onLoginSuccess(UUser user) {
                Log.d(TAG, "TapTap auto login success.");
                sendLoginResult(user);
            }

            @Override
            public void onLoginFailed(int errCode, String msg) {
                final JSONObject payload = new JSONObject();
                try {
                    payload.put(
                            "message",
                            msg == null ? "TapTap auto login unavailable" : msg);
                } catch (JSONException error) {
                    Log.e(TAG, "build TapTap auto login callback failed", error);
                }
                sendCallback(
                        CALLBACK_TAP_AUTO_LOGIN_UNAVAILABLE,
                        payload.toString());
            }
        });
    }

    public void forgetTapAutoLogin() {
        XPlatform.getInstance().forgetTapAutoLogin();
    }

    /**
     * Success and failure both reach Unity: success through sendLoginResult, failure through
     * OnLoginFailed with code and message.
     */
    private void beginLogin(boolean tapLogin) {
        ILoginListener callback = new ILoginListener() {

            @Override
            public void onLoginSuccess(UUser user) {
                Log.d(TAG, "sdk login success." + user.getUid());
                sendLoginResult(user);
            }

            @Override
            public void onLoginFailed(int errCode, String msg) {
                Log.d(TAG, "sdk login failed. code:" + errCode + ";msg:" + msg);
                sendLoginFailed(errCode, msg);
            }
        };
        if (tapLogin) {
            XPlatform.getInstance().tapLogin(this, callback);
        } else {
            XPlatform.getInstance().login(this, callback);
        }
    }

    private void sendLoginFailed(int errCode, String msg) {
        final JSONObject payload = new JSONObject();
        try {
            payload.put("code", errCode);
            // A null message is replaced by a default, so Unity always receives both fields.
            payload.put("message", msg == null ? "SDK login failed" : msg);
        } catch (JSONException error) {
            Log.e(TAG, "build login failure callback failed", error);
        }
        sendCallback(CALLBACK_LOGIN_FAILED, payload.toString());
    }

    public void logout() {
        // An empty ID is never deduplicated, so each call to this overload reaches the SDK.
        logout("");
    }

    /**
     * The duplicate check and the assignment of the pending ID both run on the UI thread. Example:
     * after logout("a") completes, a second logout("a") returns without touching the SDK or
     * sending any callback, while logout("b") proceeds normally.
     */
    public void logout(final String requestId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(requestId)
                        && requestId.equals(lastCompletedLogoutRequestId)) {
                    return;
                }
                pendingLogoutRequestId = requestId;
                // If the SDK throws here, the pending ID is cleared and Unity receives
                // OnLogoutFailed with the request ID and the exception's simple class name.
                try {
                    XPlatform.getInstance().logout(SDKUnityActivity.this);
                } catch (Exception error) {
                    pendingLogoutRequestId = null;
                    final JSONObject payload = new JSONObject();
                    try {
                        payload.put("requestId", requestId == null ? "" : requestId);
                        payload.put(
                                "message",
                                "Native SDK logout failed: "
                                        + error.getClass().getSimpleName());
                    } catch (JSONException ignored) {
                        // send whatever fields were set
                    }
                    sendCallback("OnLogoutFailed", payload.toString());
                }
            }
        });

    }


    /**
     * 子渠道
     */
    public int getCurrChannel() {
        // Reads the sub-channel from GlobalConfig.
        return GlobalConfig.getInstance().getSubChannel();
    }

    /**
     * 显示用户中心
     */
    public void showUserCenter() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                XPlatform.getInstance().showUserCenter(SDKUnityActivity.this);
            }
        });
    }

    /**
     * 提交游戏数据
     */
    public void submitExtraData(String paramsJson) {
        Log.d(TAG, "submitExtraData called from unity:" + paramsJson);
        // parseGameData catches JSON errors and returns a partly filled object, which is still
        // submitted.
        URoleData params = parseGameData(paramsJson);
        XPlatform.getInstance().submit(this, params);
    }

    /**
     * 支付
     */
    public void pay(String paramsJson) {
        String attemptId = "";
        // parsePayParams swallows its own errors, so a malformed request still reaches the SDK
        // with a partly filled order.
        final UOrder params = parsePayParams(paramsJson);
        try {
            // Parsed separately from the order; malformed JSON or a missing key leaves the ID
            // empty, which selects the legacy result format.
            attemptId = new JSONObject(paramsJson)
                    .optString("clientAttemptId", "");
        } catch (JSONException ignored) {
            // fall back to the legacy callback format
        }
        final String clientAttemptId = attemptId;
        XPlatform.getInstance().pay(this, params, new IPayListener() {

            @Override
            public void onPaySuccess(UOrder order) {
                // Each listener reports the cpOrderID from the request object, not from the order
                // the SDK passes back.
                Log.d(TAG, "sdk pay success. cp order id:" + params.getCpOrderID());
                sendPayResult(
                        params.getCpOrderID(),
                        clientAttemptId,
                        "succeeded");
            }

            @Override
            public void onPayFailed(UOrder order, String msg) {
                Log.e(TAG, "sdk pay failed. orderID:" + params.getCpOrderID() + ";msg:" + msg);
                sendPayResult(
                        params.getCpOrderID(),
                        clientAttemptId,
                        "failed");
            }

            @Override
            public void onPayCanceled(UOrder order) {
                Log.e(TAG, "sdk pay canceled. orderID:" + params.getCpOrderID());
                sendPayResult(
                        params.getCpOrderID(),
                        clientAttemptId,
                        "cancelled");
            }
        });
    }

    private void sendPayResult(
            String orderId,
            String clientAttemptId,
            String status) {
        // Legacy format: success sends the cp order ID as the whole parameter, failure sends
        // "fail", cancel sends "cancel". For example a cancel with attempt ID "x1" instead sends
        // {"cpOrderID":…,"clientAttemptId":"x1","status":"cancelled"}.
        if (TextUtils.isEmpty(clientAttemptId)) {
            sendCallback(
                    CALLBACK_PAY,
                    "succeeded".equals(status)
                            ? orderId
                            : ("failed".equals(status) ? "fail" : "cancel"));
            return;
        }
        final JSONObject payload = new JSONObject();
        try {
            payload.put("cpOrderID", orderId);
            payload.put("clientAttemptId", clientAttemptId);
            payload.put("status", status);
        } catch (JSONException error) {
            throw new IllegalStateException(error);
        }
        sendCallback(CALLBACK_PAY, payload.toString());
    }

    /**
     * 自定义上报。
     * @param eventJson 格式为json格式（Json字符串）：
     *                    eventName:事件名称（String）
     *                    params:事件详细参数（格式为键值对，key为String);
     *                    例如：
     *                    {
     *                      "eventName":"打关卡",
     *                       "params":{
     *                          "玩家id":"1002",
     *                          "玩家心情":"糟糕"
     *                       }
     *                    }
     */
    public void customReport(String eventJson) {
        try {
            JSONObject json=new JSONObject(eventJson);
            // eventName is required: if it is missing, the JSONException is printed and no event
            // is reported. params is optional and becomes an empty map.
            String eventName=json.getString("eventName");
            JSONObject dataJson=json.optJSONObject("params");
            Map<String,Object> dataMap=new HashMap<>();
            if (dataJson!=null&&dataJson.length()>0){
                Iterator<String> keys=dataJson.keys();
                while (keys.hasNext()){
                    String key=keys.next();
                    // Values keep their JSON types, so a nested object stays a JSONObject and a
                    // JSON null stays JSONObject.NULL in the map.
                    dataMap.put(key,dataJson.get(key));
                }
            }
            UGAnalytics.getInstance().onCustomEvent(eventName,dataMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 回调Unity对应物体，调用指定方法，传递指定参数
     *
     * @param methodName 方法名称
     * @param params     参数（没有参数的时候传null）
     */
    public void sendCallback(String methodName, String params) {
        // UnitySendMessage is always given a string, so null becomes empty.
        if (params == null)
            params = "";
        UnityPlayer.UnitySendMessage(
                CALLBACK_GAMEOBJECT_NAME,
                methodName, params);
    }

    /**
     * Any missing key or bad JSON is logged and yields null, which initSDK(String) passes on as
     * is.
     */
    private UInitParams parseInitParams(String jsonStr) {
        try {
            JSONObject js = new JSONObject(jsonStr);
            String appID = js.getString("appID");
            String appKey = js.getString("appKey");
            int orientation = "landscape".equalsIgnoreCase(js.getString("orientation"))
                    ? 2
                    : 1;
            return new UInitParams(appID, appKey, orientation);
        } catch (JSONException e) {
            Log.e(TAG, "game submit game data failed. exception:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析游戏数据
     *
     * @param jsonStr 游戏数据（Json字符串）
     * @return 游戏数据结构
     */
    private URoleData parseGameData(String jsonStr) {
        // type, roleID and serverID are required. A missing one stops parsing at that key, and the
        // partly filled object is still returned.
        URoleData data = new URoleData();
        try {
            JSONObject js = new JSONObject(jsonStr);
            data.setType(js.getInt("type"));
            data.setRoleID(js.getString("roleID"));
            data.setRoleName(js.optString("roleName", ""));
            data.setRoleLevel(js.optString("roleLevel", "1"));
            data.setServerID(js.getString("serverID"));
            data.setServerName(js.optString("serverName", ""));
            data.setVip(js.optString("vip", "0"));
            // Defaults are the current time in whole seconds; for example 5000 ms gives "5".
            String createTime = js.optString("roleCreateTime", "" + (System.currentTimeMillis() / 1000));
            String levelUpTime = js.optString("roleLevelUpTime", "" + (System.currentTimeMillis() / 1000));
            // A blank value skips the setter. A non-numeric value throws NumberFormatException,
            // which the JSONException catch does not handle, so it propagates out of
            // submitExtraData.
            if (!TextUtils.isEmpty(createTime.trim())) {
                data.setCreateTime(Long.parseLong(createTime.trim()));
            }
            if (!TextUtils.isEmpty(levelUpTime.trim())) {
                data.setLastLevelUpTime(Long.parseLong(levelUpTime.trim()));
            }
        } catch (JSONException e) {
            Log.e(TAG, "game submit game data failed. exception:" + e.getMessage());
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 解析支付参数
     */
    private UOrder parsePayParams(String jsonStr) {
        // productID, price, serverID and roleID are required. Because any Exception is caught, a
        // failure leaves the order filled only up to the failing key. The currency defaults to
        // CNY.
        UOrder order = new UOrder();
        try {
            JSONObject data = new JSONObject(jsonStr);
            order.setProductID(data.getString("productID"));
            order.setProductName(data.optString("productName", ""));
            order.setProductDesc(data.optString("productDesc", ""));
            // getInt converts numeric values, so a price of 6.5 becomes 6.
            order.setPrice(data.getInt("price"));
            order.setCurrency(data.optString("currency", "CNY"));
            order.setServerID(data.getString("serverID"));
            order.setServerName(data.optString("serverName", ""));
            order.setRoleID(data.getString("roleID"));
            order.setRoleName(data.optString("roleName", ""));
            order.setRoleLevel(data.optString("roleLevel", "1"));
            order.setPayNotifyUrl(data.optString("payNotifyUrl", ""));
            order.setVip(data.optString("vip", "0"));
            order.setCpOrderID(data.optString("cpOrderID", ""));
            order.setExtra(data.optString("extra", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return order;
    }

    /**
     * Posts the toast through runOnUiThread, so it can be called from any thread.
     */
    private void tip(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SDKUnityActivity.this, tip, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each forwarder below calls super first so the platform activity handles the event before
        // the SDK does.
        XPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onStart() {

        super.onStart();
        XPlatform.getInstance().onStart(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        XPlatform.getInstance().onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        XPlatform.getInstance().onResume(this);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XPlatform.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        XPlatform.getInstance().onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy is forwarded on every destroy, including recreation; exit is reserved for a
        // finishing activity.
        XPlatform.getInstance().onDestroy(this);
        // The game is closing (not being recreated): the SDK's exit stops the online-time report.
        if (isFinishing()) {
            XPlatform.getInstance().exit(this);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        XPlatform.getInstance().onRestart(this);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs before the SDK is told about the key press.
        super.onBackPressed();
        XPlatform.getInstance().onBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XPlatform.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The base context must be attached by super before the SDK receives it.
        XPlatform.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XPlatform.getInstance().onRequestPermissionResult(this, requestCode, permissions, grantResults);
    }
}
