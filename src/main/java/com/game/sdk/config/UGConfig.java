/*
 * Holds settings read from the server: login options for several channels, the rn flags, the
 * floating button, three links, kefuQQ, online reporting, a sandbox payment flag and an optional
 * version notice. fromJson fills the fields from one JSON object. The rest of the class is getters
 * and setters plus the nested Version holder. The field initializers only matter until fromJson
 * completes, because a completed call assigns every field except version.
 */
package com.game.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

public class UGConfig {

    //是否启用 RN
    private int rnState = 0;
    //rn 每日登陆免限制
    private int rnLimitState = 0;
    //rn 登陆限制
    private int rnLoginState = 0;
    //rn 支付限制
    private int rnPayState = 0;

    //当前版本信息(有新版本下载才有)
    private Version version;

    /**
     * When the key is absent, fromJson gives this a default of 1, as it also does for
     * smsLoginState and loginEntryType. The other optional flags default to 0.
     */
    private int loginNormalState;
    private int bindState;
    //帐号登录/试玩快速登录
    private String loginType = "normal";
    //浮动按钮显示
    private int showFloatingView = 0;
    /**
     * These four strings become "" rather than null when their keys are missing. They stay null if
     * fromJson has never run.
     */
    private String userCenterURL;
    private String userProtocolURL;
    private String privacyProtocolURL;
    private String kefuQQ;
    /**
     * fromJson reads this with optInt and no default, which gives 0 for a missing or non-numeric
     * value.
     */
    private int coinSupport = 0;

    /**
     * Both online-report values are required keys. fromJson throws JSONException if either is
     * missing or cannot be read as a number.
     */
    private int onlineReportState;
    private int onlineReportIntervalMinutes;

    //微信登录配置
    private int wxLoginState;
    private String wxAppID;

    //TapTap 登录配置
    private int tapLoginState;
    private String tapClientID;
    private String tapClientToken;
    private String tapServerURL;

    private int oneLoginState;
    private String oneLoginSecret;

    //QQ 登录配置
    private int qqLoginState;
    private String qqAppID;

    private int autoRegState;
    private int loginEntryType;//手机号登录 0=图标+文字形式，1=纯文字形式
    private int smsLoginState;

    private int sandboxPay = 0;

    /**
     * Keys read with getInt or getString are required and throw JSONException when missing. Keys
     * read with optInt or optString fall back to the default shown. Assignments run in order with
     * no rollback. For example, a missing rnState leaves loginType and the online-report fields
     * already taken from the new object, while rnState and everything after it keep their old
     * values.
     */
    public void fromJson(JSONObject json) throws JSONException {
        loginNormalState = json.optInt("loginNormalState", 1);
        bindState = json.optInt("bindState", 0);
        // Required, even though the field starts as "normal"; that start value only survives if
        // fromJson never succeeds this far.
        loginType = json.getString("loginType");
        showFloatingView = json.optInt("showFloatingView", 0);
        onlineReportState = json.getInt("onlineReportState");
        onlineReportIntervalMinutes = json.getInt("onlineReportIntervalMinutes");

        // All four rn values are required integers.
        rnState = json.getInt("rnState");
        rnLimitState = json.getInt("rnLimitState");
        rnLoginState = json.getInt("rnLoginState");
        rnPayState = json.getInt("rnPayState");
        coinSupport = json.optInt("coinSupport");

        userCenterURL = json.optString("userCenterURL", "");
        userProtocolURL = json.optString("userProtocolURL", "");
        privacyProtocolURL = json.optString("privacyProtocolURL", "");
        kefuQQ = json.optString("kefuQQ", "");

        wxLoginState = json.optInt("wxLoginState", 0);
        wxAppID = json.optString("wxAppID", "");

        // The flag is read from the key tapLoginStateNew, not tapLoginState. A payload carrying
        // only tapLoginState leaves this at 0.
        tapLoginState = json.optInt("tapLoginStateNew", 0);
        tapClientID = json.optString("tapClientID", "");
        tapClientToken = json.optString("tapClientToken", "");
        tapServerURL = json.optString("tapServerURL", "");

        oneLoginState = json.optInt("oneLoginState", 0);
        oneLoginSecret = json.optString("oneLoginSecret", "");

        qqLoginState = json.optInt("qqLoginState", 0);
        qqAppID = json.optString("qqAppID", "");

        smsLoginState = json.optInt("smsLoginState", 1);
        autoRegState = json.optInt("autoRegState", 0);

        loginEntryType = json.optInt("loginEntryType", 1);
        sandboxPay = json.optInt("sandboxPay", 0);

        //解析版本信息
        if (json.has("version")) {
            // This runs only when the key exists, and a present value that is not an object makes
            // getJSONObject throw. When the key is absent, version is not reset, so a Version from
            // an earlier call or from setVersion stays in place.
            JSONObject json_version = json.getJSONObject("version");
            // A fresh Version is built each time, so keys missing from the nested object get 0 or
            // "" instead of values left over from an earlier call.
            version = new Version();
            version.setVersionCode(json_version.optInt("versionCode", 0));
            version.setVersionName(json_version.optString("versionName", ""));
            version.setUrl(json_version.optString("url", ""));
            // After this line forceUpdate is never null, which isForceUpdate relies on when it
            // unboxes the value.
            version.setForceUpdate(json_version.optInt("forceUpdate", 0));
            version.setVersionDesc(json_version.optString("versionDesc", ""));

        }

    }

    public int getRnState() {
        return rnState;
    }

    public void setRnState(int rnState) {
        this.rnState = rnState;
    }

    public int getRnLimitState() {
        return rnLimitState;
    }

    public void setRnLimitState(int rnLimitState) {
        this.rnLimitState = rnLimitState;
    }

    public int getRnLoginState() {
        return rnLoginState;
    }

    public void setRnLoginState(int rnLoginState) {
        this.rnLoginState = rnLoginState;
    }

    public int getRnPayState() {
        return rnPayState;
    }

    public void setRnPayState(int rnPayState) {
        this.rnPayState = rnPayState;
    }

    /**
     * Returns null until a payload with a version key is parsed or setVersion is called.
     */
    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public int getShowFloatingView() {
        return showFloatingView;
    }

    public void setShowFloatingView(int showFloatingView) {
        this.showFloatingView = showFloatingView;
    }

    public String getUserCenterURL() {
        return userCenterURL;
    }

    public void setUserCenterURL(String userCenterURL) {
        this.userCenterURL = userCenterURL;
    }

    public String getKefuQQ() {
        return kefuQQ;
    }

    public void setKefuQQ(String kefuQQ) {
        this.kefuQQ = kefuQQ;
    }

    public int getCoinSupport() {
        return coinSupport;
    }

    public void setCoinSupport(int coinSupport) {
        this.coinSupport = coinSupport;
    }

    public String getUserProtocolURL() {
        return userProtocolURL;
    }

    public void setUserProtocolURL(String userProtocolURL) {
        this.userProtocolURL = userProtocolURL;
    }

    public String getPrivacyProtocolURL() {
        return privacyProtocolURL;
    }

    public void setPrivacyProtocolURL(String privacyProtocolURL) {
        this.privacyProtocolURL = privacyProtocolURL;
    }

    public int getOnlineReportState() {
        return onlineReportState;
    }

    public void setOnlineReportState(int onlineReportState) {
        this.onlineReportState = onlineReportState;
    }

    public int getOnlineReportIntervalMinutes() {
        return onlineReportIntervalMinutes;
    }

    public void setOnlineReportIntervalMinutes(int onlineReportIntervalMinutes) {
        this.onlineReportIntervalMinutes = onlineReportIntervalMinutes;
    }

    public int getLoginNormalState() {
        return loginNormalState;
    }

    public void setLoginNormalState(int loginNormalState) {
        this.loginNormalState = loginNormalState;
    }

    public int getBindState() {
        return bindState;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

    public String getWxAppID() {
        return wxAppID;
    }

    public void setWxAppID(String wxAppID) {
        this.wxAppID = wxAppID;
    }

    public int getWxLoginState() {
        return wxLoginState;
    }

    public void setWxLoginState(int wxLoginState) {
        this.wxLoginState = wxLoginState;
    }

    public int getTapLoginState() {
        return tapLoginState;
    }

    public void setTapLoginState(int tapLoginState) {
        this.tapLoginState = tapLoginState;
    }

    public String getTapClientID() {
        return tapClientID;
    }

    public void setTapClientID(String tapClientID) {
        this.tapClientID = tapClientID;
    }

    public String getTapClientToken() {
        return tapClientToken;
    }

    public void setTapClientToken(String tapClientToken) {
        this.tapClientToken = tapClientToken;
    }

    public String getTapServerURL() {
        return tapServerURL;
    }

    public void setTapServerURL(String tapServerURL) {
        this.tapServerURL = tapServerURL;
    }

    public int getOneLoginState() {
        return oneLoginState;
    }

    public void setOneLoginState(int oneLoginState) {
        this.oneLoginState = oneLoginState;
    }

    public String getOneLoginSecret() {
        return oneLoginSecret;
    }

    public void setOneLoginSecret(String oneLoginSecret) {
        this.oneLoginSecret = oneLoginSecret;
    }

    public int getQqLoginState() {
        return qqLoginState;
    }

    public void setQqLoginState(int qqLoginState) {
        this.qqLoginState = qqLoginState;
    }

    public String getQqAppID() {
        return qqAppID;
    }

    public void setQqAppID(String qqAppID) {
        this.qqAppID = qqAppID;
    }

    public int getAutoRegState() {
        return autoRegState;
    }

    public void setAutoRegState(int autoRegState) {
        this.autoRegState = autoRegState;
    }

    public int getLoginEntryType() {
        return loginEntryType;
    }

    public void setLoginEntryType(int loginEntryType) {
        this.loginEntryType = loginEntryType;
    }

    public int getSmsLoginState() {
        return smsLoginState;
    }

    public void setSmsLoginState(int smsLoginState) {
        this.smsLoginState = smsLoginState;
    }


    public int getSandboxPay() {
        return sandboxPay;
    }

    public void setSandboxPay(int sandboxPay) {
        this.sandboxPay = sandboxPay;
    }

    /**
     * Mutable holder for the update notice. Its boxed fields stay null until set, and fromJson
     * always sets all five.
     */
    public final static class Version {
        private Integer versionCode;
        private String versionName;
        private String url;
        private Integer forceUpdate;
        private String versionDesc;

        public Integer getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(Integer versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Integer getForceUpdate() {
            return forceUpdate;
        }

        /**
         * True only when forceUpdate equals 1; for example, 2 gives false. The Integer is unboxed
         * for the comparison, so it must have been set first.
         */
        public boolean isForceUpdate() {
            return forceUpdate == 1;
        }

        public void setForceUpdate(Integer forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        public void setVersionDesc(String versionDesc) {
            this.versionDesc = versionDesc;
        }
    }


}
