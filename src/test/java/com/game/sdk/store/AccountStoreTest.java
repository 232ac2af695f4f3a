/*
 * Checks AccountStore's saved-account list end to end: saving UUser objects, the order and per-uid
 * login counts it keeps, the Base64 JSON copy it writes to app storage, and the three removal
 * calls. The test needs the consent tap first, then one shared singleton through which every save
 * and removal goes.
 */
package com.game.sdk.store;

import static org.junit.Assert.assertEquals;

import com.game.sdk.common.utils.Base64;
import com.game.sdk.common.utils.StoreUtils;
import com.game.sdk.data.UUser;
import com.torsavia.gaiaadventure.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.stream.Collectors;

/** The saved accounts: newest login first, a login count per uid, kept in the app's storage, removed by type or name. */
public class AccountStoreTest extends AppTest {

    /**
     * Builds a user whose name and token come from the uid ("n11", "t11" for uid 11), with the
     * login type given both as accountType in the JSON and through setLoginType.
     */
    private static UUser user(String uid, String loginName, int loginType) throws Exception {
        UUser user = new UUser();
        user.buildFromJSON(new JSONObject().put("uid", uid).put("name", "n" + uid).put("loginName", loginName)
                .put("token", "t" + uid).put("accountType", loginType));
        user.setLoginType(loginType);
        return user;
    }

    /**
     * Renders the list as "uid:count" pairs in list order, so one string comparison checks both
     * the order and each uid's login count.
     */
    private static String uids(AccountStore store) {
        return store.getAccountList().stream().map(a -> a.getUid() + ":" + a.getTotalLoginCount())
                .collect(Collectors.joining(","));
    }

    @Test
    public void keepsAccountsNewestFirstWithTheirLoginCounts() throws Exception {
        host.run("tap 同意并继续"); // the SDK's storage is there after consent
        AccountStore store = AccountStore.getInstance();
        store.saveAccount(user("11", "anna", 1));
        // Spaces the saves a few milliseconds apart so that no two of them happen at the same
        // moment.
        Thread.sleep(5);
        store.saveAccount(user("12", "13800000012", 2));
        Thread.sleep(5);
        store.saveAccount(user("13", "tapper", 6));
        Thread.sleep(5);
        store.saveAccount(user("11", "anna", 1));
        // Uid 11 was saved twice: it holds one entry with count 2 and moves to the front, and 13
        // comes before 12 because it was saved later.
        assertEquals("11:2,13:1,12:1", uids(store));
        AccountStore.UserAccountItem last = store.getLastAccount();
        assertEquals("anna", last.getName());
        assertEquals("t11", last.getToken());
        assertEquals(1, last.getLoginType());

        // The stored array has three entries, not four, because the second save of uid 11 updated
        // its entry instead of adding one.
        JSONArray stored = new JSONArray(Base64.decode(StoreUtils.getString(RuntimeEnvironment.getApplication(), "ug.store.account")));
        assertEquals(3, stored.length());
        AccountStore.UserAccountItem copy = new AccountStore.UserAccountItem();
        // Round-trips the item through its JSON form; equal JSON strings show that no field is
        // lost.
        copy.fromJSONObject(last.toJSONObject());
        assertEquals(last.toJSONObject().toString(), copy.toJSONObject().toString());

        // Only uid 13 was saved with login type 6, so only it goes.
        store.removeAccountsByLoginType(6);
        assertEquals("11:2,12:1", uids(store));
        store.removeAccountByUidAndName("Anna", "11"); // the name must match exactly
        assertEquals("11:2,12:1", uids(store));
        store.removeAccountByName("ANNA"); // any case
        assertEquals("12:1", uids(store));
        // After the removals the stored copy holds just uid 12, so every removal is also written
        // back to storage.
        assertEquals(1, new JSONArray(Base64.decode(StoreUtils.getString(RuntimeEnvironment.getApplication(), "ug.store.account"))).length());
    }
}
