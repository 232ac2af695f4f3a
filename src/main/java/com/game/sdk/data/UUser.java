/*
 * Holds one user's account data: ids and names, account type, several yes/no flags, a token, age,
 * online info, login type, wxOpenID and password. The nine-argument constructor or buildFromJSON
 * fills it, and both turn integer flags into booleans where only 1 means true. hideFloatingView,
 * onlineInfo and loginType are set only through their setters.
 */
package com.game.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UUser {

    private String uid;
    private String name;

    private String loginName;
    private String quickName;

    private int accountType;//账号类型
    private boolean newAccount;
    private boolean needBind;
    private boolean needRealName;

    //身份认证所需token
    private String token;

    //年龄
    private int age;

    private boolean hideFloatingView = false;
    private UOnlineInfo onlineInfo;

    private int loginType;

    private String wxOpenID;
    private String password;

    public UUser() {

    }


    /**
     * quickName starts as a copy of loginName. accountType, loginType and password keep their
     * defaults here. Flags are true only for 1, so passing needBind as 2 gives false.
     */
    public UUser(String uid, String name, String loginName, int newAccount, int needBind, int needRealName, int age, String token,String wxOpenID) {
        this.uid = uid;
        this.name = name;
        this.loginName = loginName;
        this.quickName = loginName;
        this.newAccount = newAccount == 1;
        this.needBind = needBind == 1;
        this.needRealName = needRealName == 1;
        this.token = token;
        this.age = age;
        this.wxOpenID = wxOpenID;
    }

    /**
     * uid and name are required and throw JSONException if missing; every other key falls back to
     * a default. setQuickName runs after setLoginName so that quickName copies the new loginName,
     * which is "" when the key is absent. optString without a default gives "" for a missing
     * wxOpenID or password. hideFloatingView, onlineInfo and loginType keep their current values.
     */
    public void buildFromJSON(JSONObject json_user) throws JSONException {
        setUid(json_user.getString("uid"));
        setName(json_user.getString("name"));
        setLoginName(json_user.optString("loginName", ""));
        setQuickName(getLoginName());
        setNewAccount(json_user.optInt("newAccount", 0));
        setNeedBind(json_user.optInt("needBind", 0));
        setNeedRealName(json_user.optInt("needRealName", 0));
        setAccountType(json_user.optInt("accountType", 0));
        setToken(json_user.optString("token", ""));
        setAge(json_user.optInt("age", 0));
        setWxOpenID(json_user.optString("wxOpenID"));
        setPassword(json_user.optString("password"));
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    /**
     * Takes an int flag, not a boolean: only 1 sets true, so 0, 2 and -1 all give false.
     */
    public void setNewAccount(int newAccount) {
        this.newAccount = newAccount == 1;
    }

    public boolean isNeedBind() {
        return needBind;
    }

    public void setNeedBind(int needBind) {
        this.needBind = needBind == 1;
    }

    /**
     * Boolean overload that stores the value as given; the int overload above applies the equals-1
     * rule.
     */
    public void setNeedBind(boolean needBind) {
        this.needBind = needBind;
    }

    public boolean isNeedRealName() {
        return needRealName;
    }

    public void setNeedRealName(int needRealName) {
        this.needRealName = needRealName == 1;
    }

    public void setNeedRealName(boolean needRealName) {
        this.needRealName = needRealName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isHideFloatingView() {
        return hideFloatingView;
    }

    public void setHideFloatingView(boolean hideFloatingView) {
        this.hideFloatingView = hideFloatingView;
    }

    public UOnlineInfo getOnlineInfo() {
        return onlineInfo;
    }

    public void setOnlineInfo(UOnlineInfo onlineInfo) {
        this.onlineInfo = onlineInfo;
    }

    /**
     * Independent of loginName once set: later setLoginName calls do not change it.
     */
    public String getQuickName() {
        return quickName;
    }

    public void setQuickName(String quickName) {
        this.quickName = quickName;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getWxOpenID() {
        return wxOpenID;
    }

    public void setWxOpenID(String wxOpenID) {
        this.wxOpenID = wxOpenID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
