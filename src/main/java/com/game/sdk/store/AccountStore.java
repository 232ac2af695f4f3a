/*
 * Keeps the list of accounts that have logged in on this device, keyed by uid, and persists it as
 * a Base64-encoded JSON array under one preference key. The lazily created singleton loads the
 * stored array once in its constructor. After that the in-memory map is the source of truth, and
 * every save, update or removal rewrites the whole array. saveAccount records a login and bumps
 * its count, while getAccountList and getLastAccount order entries by most recent login.
 * UserAccountItem is the record that converts itself to and from JSON.
 */
package com.game.sdk.store;

import android.text.TextUtils;

import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.Base64;
import com.game.sdk.common.utils.StoreUtils;
import com.game.sdk.data.UUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {
    /**
     * 单例类
     */
    private static AccountStore instance;
    private final String KEY = "ug.store.account";
    private final String PHONE_KEY = "ug.store.phone";
    /**
     * 用户账号
     */
    private Map<String, UserAccountItem> accounts = new HashMap<>();

    private AccountStore() {
        deserializeAccounts();
    }

    public static AccountStore getInstance() {
        if (instance == null) {
            instance = new AccountStore();
        }
        return instance;
    }

    /**
     * 保存用户账号信息
     */
    public boolean saveAccount(UUser user) {
        try {
            int loginTotal = 1;
            // The old record is removed only to read its login count. For example, a uid stored
            // with count 3 is re-added with count 4 and the current time, while a new uid starts
            // at 1. Name, token and types are always taken fresh from the given user.
            if (accounts.containsKey(user.getUid())) {
                UserAccountItem item = accounts.remove(user.getUid());
                if (item != null) {
                    loginTotal = item.getTotalLoginCount() + 1;
                }
            }
            accounts.put(user.getUid(), new UserAccountItem(user, System.currentTimeMillis(), loginTotal));
            serializeAccounts();
            return true;
        } catch (Exception e) {
            Log.e("XSDK", "saveAccount failed." + e.getMessage(), e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新用户账号信息
     */
    public boolean updateAccount(UserAccountItem user) {
        try {

            // Unknown uids are ignored rather than added, yet the store is rewritten either way
            // and true is returned.
            if (accounts.containsKey(user.getUid())) {
                accounts.put(user.getUid(), user);
            }
            serializeAccounts();
            return true;
        } catch (Exception e) {
            Log.e("XSDK", "updateAccount failed." + e.getMessage(), e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取用户账号列表
     */
    public List<UserAccountItem> getAccountList() {
        List<UserAccountItem> items = new ArrayList<>(accounts.values());
        // Sorts newest login first by comparing the sign of the time difference: first at 100 and
        // second at 200 give res 100, so 1 is returned and first is placed after second.
        Collections.sort(items, new Comparator<UserAccountItem>() {

            @Override
            public int compare(UserAccountItem first, UserAccountItem second) {
                long res = second.lastLoginTime - first.lastLoginTime;
                if (res == 0) {
                    return 0;
                } else if (res > 0) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
        return items;
    }

    /**
     * 获取保存的账号数量
     */
    public int getAccountSize() {
        return accounts.size();
    }

    /**
     * 获取最后一条登录的账号
     */
    public UserAccountItem getLastAccount() {
        List<UserAccountItem> items = getAccountList();
        // Returns the entry with the largest lastLoginTime, or null when no account is stored.
        if (items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    /**
     * 删除账号
     */
    public void removeAccount(UserAccountItem account) {
        accounts.remove(account.getUid());
        serializeAccounts();
    }

    public void removeAccountsByLoginType(int loginType) {
        // Entries are removed through the iterator so deleting during the loop does not throw
        // ConcurrentModificationException; the store is rewritten even when nothing matched.
        Iterator<Map.Entry<String, UserAccountItem>> iter = accounts.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, UserAccountItem> entry = iter.next();
            if (entry.getValue().getLoginType() == loginType) {
                iter.remove();
            }
        }
        serializeAccounts();
    }

    public void removeAccountByName(String name) {
        // An empty or null name returns before touching the store; otherwise names are matched
        // ignoring case and every match is removed.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Iterator<Map.Entry<String, UserAccountItem>> iter = accounts.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, UserAccountItem> entry = iter.next();
            if (name.equalsIgnoreCase(entry.getValue().getName())) {
                iter.remove();
            }
        }
        serializeAccounts();
    }

    public void removeAccountByUidAndName(String name, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // The uid is matched ignoring case, but the name must match exactly, including case.
        Iterator<Map.Entry<String, UserAccountItem>> iter = accounts.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, UserAccountItem> entry = iter.next();
            if (uid.equalsIgnoreCase(entry.getValue().getUid())) {
                if (name.equals(entry.getValue().getName())) {
                    iter.remove();
                }
            }
        }
        serializeAccounts();
    }

    /**
     * An item that fails to convert is skipped and the rest are still saved, so that record is
     * lost from storage on this write.
     */
    private void serializeAccounts() {
        JSONArray json = new JSONArray();
        Collection<UserAccountItem> items = accounts.values();
        for (UserAccountItem item : items) {
            try {
                json.put(item.toJSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String encodedString = Base64.encode(json.toString());
        StoreUtils.putString(UGApplicationWrapper.getCurrApplication(), KEY, encodedString);
    }

    private void deserializeAccounts() {
        String mapStr = StoreUtils.getString(UGApplicationWrapper.getCurrApplication(), KEY);
        // With nothing stored, the map stays empty. If the JSON is malformed, entries read before
        // the bad index are kept and the rest are dropped. A later entry with a duplicate uid
        // overwrites an earlier one.
        if (TextUtils.isEmpty(mapStr)) {
            return;
        }
        String dec = Base64.decode(mapStr);
        try {
            JSONArray json = new JSONArray(dec);
            for (int i = 0; i < json.length(); i++) {
                UserAccountItem account = new UserAccountItem();
                account.fromJSONObject(json.getJSONObject(i));
                accounts.put(account.getUid(), account);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static class UserAccountItem {
        /**
         * 用户UID
         */
        private String uid;
        /**
         * 用户名
         */
        private String name;
        /**
         * 用户token
         */
        private String token;

        private int loginType;
        /**
         * 账号类型 see {@link UUser}
         */
        private int accountType;


        private int totalLoginCount = 0;

        private long lastLoginTime = 0;

        public UserAccountItem() {

        }

        public UserAccountItem(UUser user, long lastLoginTime, int totalLoginCount) {
            this.uid = user.getUid();
            // The display name prefers the quick name and falls back to the login name when the
            // quick name is null or empty.
            this.name = (TextUtils.isEmpty(user.getQuickName())) ? user.getLoginName() : user.getQuickName();
            this.token = user.getToken();
            this.accountType = user.getAccountType();
            this.loginType = user.getLoginType();
            this.lastLoginTime = lastLoginTime;
            this.totalLoginCount = totalLoginCount;
        }


        public JSONObject toJSONObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("uid", this.uid);
            json.put("name", this.name);
            json.put("token", this.token);
            json.put("accountType", this.accountType);
            json.put("loginType", this.loginType);
            json.put("totalLoginCount", this.totalLoginCount);
            json.put("lastLoginTime", this.lastLoginTime);
            return json;
        }

        /**
         * Missing fields read as empty strings for text and 0 for numbers, so a record stored
         * without login data has count 0 and time 0 and sorts last.
         */
        public void fromJSONObject(JSONObject json) {
            this.uid = json.optString("uid");
            this.name = json.optString("name");
            this.token = json.optString("token");
            this.accountType = json.optInt("accountType");
            this.loginType = json.optInt("loginType", 0);
            this.totalLoginCount = json.optInt("totalLoginCount");
            this.lastLoginTime = json.optLong("lastLoginTime");
        }

        public boolean isPhone() {
            return loginType == 2;
        }

        public boolean isNormalAccount() {
            return loginType == 1;
        }

        /**
         * Any account type other than 1, 2 or 3 counts as social, including the 0 that
         * fromJSONObject yields for a missing field.
         */
        public boolean isSocialAccount() {
            return accountType != 1 &&
                    accountType != 2 &&
                    accountType != 3;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getAccountType() {
            return accountType;
        }

        public void setAccountType(int accountType) {
            this.accountType = accountType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getTotalLoginCount() {
            return totalLoginCount;
        }

        public void setTotalLoginCount(int totalLoginCount) {
            this.totalLoginCount = totalLoginCount;
        }

        public long getLastLoginTime() {
            return lastLoginTime;
        }

        public void setLastLoginTime(long lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }
    }
}
