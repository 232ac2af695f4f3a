/*
 * Opens the user-center drawer after a guest login and checks the address it loads, where the
 * drawer sits for each orientation, and what the page's bridge calls do: account switching,
 * auto-login, real-name, unbinding, binding and coin top-ups through each pay route.
 * openUserCenter runs consent, init in the chosen orientation, login and showUserCenter, then
 * answers the current user; page reads the last address loaded into the helper's WebView, and get
 * fetches an address from the server over HTTP. "web" steps call a bridge method of the WebView in
 * the top window by name, with space-separated arguments.
 */
package com.game.sdk.ui.activities.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.webkit.WebView;

import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.store.AccountStore;
import com.game.sdk.store.UserStore;
import com.game.sdk.ui.utils.UserCenterHelper;
import com.game.sdk.utils.DeviceUtils;
import com.torsavia.gaiaadventure.AppTest;
import com.torsavia.gaiaadventure.GameStart;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UserCenterDrawerDialogTest extends AppTest {

    /** Consent, init in this orientation, a guest login and the user center; answers the user. */
    private UUser openUserCenter(String orientation) throws Exception {
        // Only the orientation value changes, since "landscape" appears once in INIT.
        host.run("set loginType silent", "tap 同意并继续", INIT.replace("landscape", orientation), "unity login",
                "unity showUserCenter");
        return LoginManager.getInstance().getCurrLoginUser();
    }

    private static UserCenterDrawerDialog drawer() {
        // The cast fails if the latest dialog shown is any other dialog.
        return (UserCenterDrawerDialog) ShadowDialog.getLatestDialog();
    }

    private static String page() {
        // After a bridge call that runs script, the last loaded address is a "javascript:" URL
        // rather than the page, which the pay checks rely on.
        return shadowOf(UserCenterHelper.getInstance().getWebView(null)).getLastLoadedUrl();
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void userCenterLoadsThePageForTheUserAndSwitchesAccount() throws Exception {
        UUser user = openUserCenter("landscape");
        String out = host.run("screen");
        assertTrue(out, out.contains("screen " + UserCenterDrawerDialog.class.getName()));
        // An exact string compare, so parameter order counts; loginName is empty for the guest,
        // and the emulator flag and device ID come from DeviceUtils so they match this run's
        // device.
        assertEquals(GameStart.server().url() + "/page/usercenter?enterType=usercenter&platform=android&autoLogin=1"
                + "&appName=Gaia+Adventure&simulatorEnv=" + DeviceUtils.isEmulator(RuntimeEnvironment.getApplication())
                + "&orientation=landscape&uid=" + user.getUid() + "&token=" + user.getToken()
                + "&appID=1&appKey=ug-dev-app-key-0001&channelID=1&loginName=&deviceID="
                + DeviceUtils.getDeviceID(RuntimeEnvironment.getApplication()) + "&kefuQQ=800000001&coinSupport=0", page());
        // The server renders the uid into the page, so this proves the uid and token in the
        // address were accepted.
        assertTrue(get(page()).contains("UID " + user.getUid()));
        assertEquals(Gravity.LEFT, drawer().getWindow().getAttributes().gravity);

        // Opening the protocol page from the drawer hides the drawer; back closes the protocol
        // page, and the drawer stays hidden.
        out = host.run("web showWebView 用户协议 " + GameStart.server().url() + "/page/protocol/user", "screen", "back");
        assertTrue(out, out.contains("ug_protocol_title TextView \"用户协议\""));
        assertFalse(drawer().isShowing());

        // switchAccount logs out: the game hears OnLogout, the floating icon goes, the drawer
        // closes and no user is current.
        out = host.run("unity showUserCenter", "web switchAccount", "screen");
        assertTrue(out, out.contains("UnitySendMessage (u8sdk_callback) OnLogout"));
        assertFalse(out, out.contains("ug_sdk_floating_icon"));
        assertFalse(drawer().isShowing());
        assertEquals(null, LoginManager.getInstance().getCurrLoginUser());
    }

    @Test
    public void portraitDrawerComesFromTheBottom() throws Exception {
        openUserCenter("portrait");
        assertEquals(Gravity.BOTTOM, drawer().getWindow().getAttributes().gravity);
        assertTrue(page(), page().contains("&orientation=portrait&"));
    }

    @Test
    public void pageCallsChangeTheLocalAccountState() throws Exception {
        UUser user = openUserCenter("landscape");
        // The drawer is opened again after turning auto-login off, so its new address carries
        // autoLogin=0.
        host.run("web switchAutoLogin false", "unity showUserCenter");
        assertFalse(UserStore.getInstance().getAutoLoginState());
        assertTrue(page(), page().contains("&autoLogin=0&"));

        host.run("web onIDCardVerifySuccess 110101200801011234");
        // Real-name verification clears the flag on the same user object and sets an age derived
        // from the given number and the current date.
        assertFalse(user.isNeedRealName());
        assertTrue(user.getAge() >= 17);

        // unbinding another account keeps auto-login; unbinding the current one removes it and turns it off
        host.run("web switchAutoLogin true", "web onPhoneUnbind 13800000000",
                "web onSocialAccountUnBind wx 1 other");
        // Only the guest's own saved account remains, since neither unbind named the current user.
        assertEquals(1, AccountStore.getInstance().getAccountSize());
        assertTrue(UserStore.getInstance().getAutoLoginState());
        // Unbinding with the current uid removes its saved account (count 0) and turns auto-login
        // off.
        host.run("web onSocialAccountUnBind wx " + user.getUid() + " " + user.getName());
        assertEquals(0, AccountStore.getInstance().getAccountSize());
        assertFalse(UserStore.getInstance().getAutoLoginState());
        // A phone unbind of the user's own login name also turns auto-login off.
        host.run("web switchAutoLogin true", "web onPhoneUnbind " + user.getLoginName());
        assertFalse(UserStore.getInstance().getAutoLoginState());

        // a password change logs out; a drawer left from an earlier session logs nobody out
        String out = host.run("web onPasswordChanged");
        assertTrue(out, out.contains("OnLogout"));
        // One game logout in between; the switchAccount afterwards comes from a drawer of the
        // earlier session and must be ignored.
        out = host.run("unity login", "unity showUserCenter", "unity logout", "unity login", "web switchAccount");
        // One occurrence of OnLogout splits the output into two pieces; a second logout would give
        // three.
        assertEquals(out, 2, out.split("OnLogout").length); // the game's own logout only
        assertTrue(LoginManager.getInstance().isLogin());
    }

    @Test
    public void bindFromThePage() throws Exception {
        UUser user = openUserCenter("landscape");
        // The uid "1" is not the current user's, so the call is ignored and the drawer stays.
        host.run("web bindSocialAccount tap 1");
        assertTrue(drawer().isShowing()); // not this user's page: nothing happens
        host.run("web bindSocialAccount wx " + user.getUid());
        // No WeChat package is installed, so binding gives the not-installed tip and closes the
        // drawer; the drawer is reopened before each later call.
        assertEquals("未安装微信，请安装后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(drawer().isShowing());
        host.run("unity showUserCenter", "web bindSocialAccount qq " + user.getUid());
        assertEquals("未安装QQ，请安装后再试", ShadowToast.getTextOfLatestToast());
        host.run("unity showUserCenter", "web bindSocialAccount apple " + user.getUid());
        assertEquals("当前设备不支持，请在iOS设备中操作", ShadowToast.getTextOfLatestToast());
        try {
            // The device account is a system property read during the bind; nanoTime makes it new
            // to the server each run, and finally clears it because properties outlive the test.
            host.run("set device.taptap.account tap" + System.nanoTime(), "unity showUserCenter",
                    "web bindSocialAccount tap " + user.getUid());
        } finally {
            System.clearProperty("device.taptap.account");
        }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // After a successful bind the page no longer offers the bind call for that account.
        assertFalse(get(page()).contains("bindSocialAccount('tap'"));
    }

    @Test
    public void coinTopUpThroughEachPlugin() throws Exception {
        // Set before the drawer opens, so the loaded address carries coinSupport=1.
        GameStart.server().set("coinSupport", "1");
        GameStart.server().set("payMethods", "wx,wxh5,mihua,qrcode");
        UUser user = openUserCenter("landscape");
        assertTrue(page(), page().endsWith("&coinSupport=1"));

        // QR code: unpaid, then paid; the page hears of the payment
        host.run(topUp(user, 8), "web payResult");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        host.run("unity showUserCenter", topUp(user, 8));
        assertTrue(host.run("screen").contains("QRCodePayActivity"));
        // The server marks the order from the latest topUp as paid; the next result call then
        // succeeds and the page is told through a script call.
        GameStart.server().markPaid(lastOrder);
        host.run("web payResult");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:onPlatformPaySuccess();", page());

        // WeChat app pay without WeChat; MiHua closes the drawer and opens its pay address in the browser
        host.run("unity showUserCenter", topUp(user, 3));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Route 7 leaves the app: the address is handed to the browser package and the drawer
        // closes.
        assertTrue(host.run(topUp(user, 7)).contains("opened com.android.browser"));
        assertFalse(drawer().isShowing());

        // WeChat H5 pay with WeChat present
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Installed with no signature or activities; enough for the H5 route's check that the
        // package is present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        host.run("unity showUserCenter", topUp(user, 6));
        assertTrue(host.run("screen").contains("WXH5Activity"));
        GameStart.server().markPaid(lastOrder);
        host.run("web payResult");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:onPlatformPaySuccess();", page());
    }

    /**
     * Order ID of the most recent topUp, shared with the markPaid calls that follow it.
     */
    private String lastOrder;

    /** The page's top-up: the order from the server, then its call into the bridge. */
    private String topUp(UUser user, int payType) throws Exception {
        // Creates the order as the page would, for 600 with the user's token; the four fields are
        // joined with spaces into a "web pay" step, so orderData must hold no whitespace or the
        // step's split would misalign the arguments.
        JSONObject d = new JSONObject(get(GameStart.server().url() + "/page/coin/create?uid=" + user.getUid()
                + "&token=" + user.getToken() + "&appID=1&payType=" + payType + "&price=600")).getJSONObject("data");
        lastOrder = d.getString("orderID");
        return "web pay " + payType + " " + lastOrder + " " + d.getString("orderData") + " " + d.getString("payProvider");
    }
}
