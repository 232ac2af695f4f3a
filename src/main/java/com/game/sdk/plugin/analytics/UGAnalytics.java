/*
 * Singleton that turns SDK and game events into debug log lines. Each public hook picks an event
 * name and builds a detail string, and the private event method writes the name, adding "; " and
 * the detail only when the detail is non-empty. The role and order helpers return an empty string
 * for null, so a null argument logs just the bare event name.
 */
package com.game.sdk.plugin.analytics;

import com.game.sdk.common.log.Log;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;

import java.util.Map;

/**
 * Analytics events of the SDK and the game. No analytics SDK is in this build, so each event is
 * only written to the log. Never throws: the callers do not guard their calls.
 */
public class UGAnalytics {

    private static final String TAG = "XSDK";

    private static UGAnalytics instance;

    private UGAnalytics() {
    }

    public static synchronized UGAnalytics getInstance() {
        if (instance == null) {
            instance = new UGAnalytics();
        }
        return instance;
    }

    public void onInitBegin() {
        event("initBegin", "");
    }

    public void onInitSuc() {
        event("initSuccess", "");
    }

    public void onLoginBegin() {
        event("loginBegin", "");
    }

    public void onRegister(int accountType, UUser user, boolean success) {
        // A null user logs an empty uid, and success is logged as given, so failed attempts are
        // recorded as well.
        event("register", "accountType:" + accountType + "; uid:" + (user == null ? "" : user.getUid())
                + "; success:" + success);
    }

    public void onLogin(int accountType, UUser user, boolean success) {
        event("login", "accountType:" + accountType + "; uid:" + (user == null ? "" : user.getUid())
                + "; success:" + success);
    }

    public void onCreateRole(URoleData role) {
        event("createRole", role(role));
    }

    public void onEnterGame(URoleData role) {
        event("enterGame", role(role));
    }

    public void onLevelup(URoleData role) {
        event("levelUp", role(role));
    }

    public void onPurchaseBegin(UOrder order) {
        event("purchaseBegin", order(order));
    }

    /**
     * The order may carry no order result (coin pay ends here without a pay begin).
     */
    public void onPurchase(UOrder order) {
        event("purchase", order(order));
    }

    public void onCustomEvent(String eventName, Map<String, Object> data) {
        // String.valueOf prints a null map as "null" instead of failing, and the map's own
        // toString decides the order of the entries.
        event("custom:" + eventName, String.valueOf(data));
    }

    private void event(String name, String detail) {
        // The catch covers the log call itself, so a failing logger never reaches the caller.
        try {
            Log.d(TAG, "analytics event:" + name + (detail.length() > 0 ? "; " + detail : ""));
        } catch (Throwable ignored) {
        }
    }

    private static String role(URoleData role) {
        if (role == null) {
            return "";
        }
        return "serverID:" + role.getServerID() + "; roleID:" + role.getRoleID() + "; roleLevel:" + role.getRoleLevel();
    }

    private static String order(UOrder order) {
        if (order == null) {
            return "";
        }
        return "cpOrderID:" + order.getCpOrderID() + "; productID:" + order.getProductID() + "; price:" + order.getPrice();
    }
}
