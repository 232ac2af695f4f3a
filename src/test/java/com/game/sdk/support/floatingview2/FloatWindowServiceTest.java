/*
 * Drives the floating SDK button after a login through the host's scripted commands. It checks
 * that the button opens at most one user-center drawer, follows a drag without counting it as a
 * tap, stays off when the server setting turns it off, and hides on pause, on logout and when a
 * web page asks. Window positions are read from the window manager's own attributes through
 * reflection. The checks use the screen dump and the dialogs Robolectric records as shown.
 */
package com.game.sdk.support.floatingview2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.game.sdk.ui.activities.dialog.UserCenterDrawerDialog;
import com.torsavia.gaiaadventure.AppTest;
import com.torsavia.gaiaadventure.GameStart;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FloatWindowServiceTest extends AppTest {

    /**
     * Silent login type, consent, INIT, then the game's login call. Every test here needs this
     * before the button can exist.
     */
    private String login() throws Exception {
        return host.run("set loginType silent", "tap 同意并继续", INIT, "unity login");
    }

    /**
     * GameStart.view signals a missing view with IllegalStateException, so that case counts as
     * "not shown".
     */
    private static boolean shown() throws Exception {
        try {
            return GameStart.view("ug_sdk_floating_icon") != null;
        } catch (IllegalStateException none) {
            return false;
        }
    }

    /**
     * The shadow keeps dialogs that have already been closed, so only drawers still showing are
     * counted.
     */
    private static long openDrawers() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof UserCenterDrawerDialog && d.isShowing()).count();
    }

    @Test
    public void buttonAfterLoginOpensOneDrawerAtATime() throws Exception {
        login();
        // The second tap lands while the first drawer is open, yet only one drawer may result.
        String out = host.run("screen", "tap ug_sdk_floating_icon", "tap ug_sdk_floating_icon", "screen");
        assertTrue(out, out.contains("ug_float_parent"));
        assertTrue(out, out.contains("screen " + UserCenterDrawerDialog.class.getName()));
        assertEquals(1, openDrawers());
        // After the drawer is closed, a new tap opens exactly one again, so closing does not block
        // the button.
        host.run("tap ug_close_drawer", "tap ug_sdk_floating_icon");
        assertEquals(1, openDrawers());
    }

    @Test
    public void buttonFollowsTheFingerAndADragIsNoTap() throws Exception {
        login();
        View icon = GameStart.view("ug_sdk_floating_icon");
        View window = icon.getRootView();
        // The starting position, read before any touch, is the base for the offsets below.
        int x = applied(window).x;
        int y = applied(window).y;
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Down at (100,100), move to (160,130): the window must have moved by (60,30).
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 130, 0));
        assertEquals(x + 60, applied(window).x);
        assertEquals(y + 30, applied(window).y);
        // A second move to (150,150) puts the total offset at (50,50) from the down point. The
        // release at the same point must leave it there without opening a drawer.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, 150, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 150, 150, 0));
        host.run("screen");
        assertEquals(x + 50, applied(window).x);
        assertEquals(y + 50, applied(window).y);
        assertEquals(0, openDrawers());
    }

    /** The window attributes the window manager holds, not the service's own params object. */
    private static WindowManager.LayoutParams applied(View window) throws Exception {
        // getViewRootImpl is called through reflection, and the private mWindowAttributes field is
        // read from the object it returns.
        Object root = View.class.getMethod("getViewRootImpl").invoke(window);
        java.lang.reflect.Field attrs = root.getClass().getDeclaredField("mWindowAttributes");
        attrs.setAccessible(true);
        return (WindowManager.LayoutParams) attrs.get(root);
    }

    @Test
    public void noButtonWhenTheConsoleTurnsItOff() throws Exception {
        // Turned off before login, so the button must never appear.
        host.run("set showFloatingView 0");
        login();
        assertFalse(shown());
    }

    @Test
    public void hiddenOnPauseLogoutAndByThePage() throws Exception {
        login();
        assertTrue(shown());

        // another activity on top pauses the game: hidden, back again on resume
        String page = "web showWebView 协议 " + GameStart.server().url() + "/page/protocol/user";
        // Opens the user agreement in a web page; its activity covers the game and pauses it.
        host.run("unity showUserCenter", page);
        assertFalse(shown());
        host.run("back");
        assertTrue(shown());

        // the page hides it (also after a resume), and shows it again
        host.run("unity showUserCenter", "web switchFloatView true");
        assertFalse(shown());
        // The page's hide request must outlast a pause and resume: going back to the game keeps
        // the button hidden.
        host.run("unity showUserCenter", page, "back");
        assertFalse(shown());
        host.run("unity showUserCenter", "web switchFloatView false");
        assertTrue(shown());

        // Logging out removes the button even though the page had shown it again.
        host.run("unity logout");
        assertFalse(shown());
    }
}
