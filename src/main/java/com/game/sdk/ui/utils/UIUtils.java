/*
 * Puts a dialog's window into the game's immersive full-screen mode, so opening an SDK dialog does
 * not bring back the status and navigation bars. The flags go into the window attributes, which
 * apply whenever the window is added, and also onto the decor view when one already exists.
 */
package com.game.sdk.ui.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window helpers for the SDK's dialogs.
 */
public class UIUtils {

    /**
     * The LAYOUT flags lay content out as if the bars were gone, so nothing jumps when a swipe
     * reveals them; STICKY hides them again after that swipe.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Keeps the game's immersive full screen while the dialog is up: status and navigation bars
     * hidden (sticky). Callers use it before the window has content and before
     * requestWindowFeature, so the decor view is not created here; it is only updated when it
     * already exists. A null window is ignored.
     */
    public static void adjustFullScreen(Window window) {
        if (window == null) {
            return;
        }
        // Hides the status bar at window level, independently of the view flags.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Kept in the attributes so it applies when the window is added, even before any decor
        // view exists.
        lp.systemUiVisibility = IMMERSIVE_FLAGS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The cutout mode exists only from API 28; SHORT_EDGES lets the dialog draw into a
            // notch area on the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(lp);

        // getDecorView would install the decor, and a later requestWindowFeature would then throw.
        View decor = window.peekDecorView();
        if (decor != null) {
            decor.setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }
}
