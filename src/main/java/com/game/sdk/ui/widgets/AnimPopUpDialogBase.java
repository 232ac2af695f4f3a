/*
 * Base for drawer dialogs that cover the screen with a translucent, dimmed window and slide their
 * content in from the left or bottom edge. The Android onCreate(Bundle) removes the title, lets
 * the subclass build its content and set direction through onCreate(), then applies immersive full
 * screen, a 50% dim and the edge's gravity and size. show() adds a one-shot pre-draw listener that
 * starts the content off screen and animates it into place once its size is known. Closing is
 * routed to the subclass through a single dismiss listener set in the constructor.
 */
package com.game.sdk.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.game.sdk.ui.utils.UIUtils;

/**
 * A drawer dialog that slides in from one edge of the screen. The subclass builds its content in
 * onCreate() and sets direction there: "left" puts it at the left edge, full height; anything
 * else ("bottom") at the bottom edge, full width. onDismiss() runs however the dialog is closed
 * (its own close control, Back, a touch outside, dismiss()).
 */
public abstract class AnimPopUpDialogBase extends Dialog {

    /**
     * Length of the slide-in animation in milliseconds.
     */
    private static final long ENTER_DURATION = 250;

    /**
     * The edge the drawer comes from: "left" or "bottom". Read after onCreate().
     */
    protected String direction = "bottom";

    public AnimPopUpDialogBase(Context context) {
        // A translucent theme without a title bar, so the game stays visible around the drawer.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setCanceledOnTouchOutside(true);
        // A Dialog holds one dismiss listener; a subclass or caller that calls
        // setOnDismissListener replaces this one and onDismiss() then no longer runs.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AnimPopUpDialogBase.this.onDismiss();
            }
        });
    }

    /**
     * Builds the content (setContentView) and sets direction.
     */
    protected abstract void onCreate();

    /**
     * Called once the dialog has been closed.
     */
    protected void onDismiss() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the subclass sets content, because requestWindowFeature throws once
        // content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        onCreate();

        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Runs after the subclass has set content, so the decor view exists and receives the
        // immersive flags as well.
        UIUtils.adjustFullScreen(window);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FLAG_DIM_BEHIND is needed for setDimAmount to take effect; 0.5 darkens the game by half.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.5f);
        // Only direction "left" in any letter case picks the left edge; any other value, null
        // included, picks the bottom edge.
        if (isFromLeft()) {
            window.setGravity(Gravity.LEFT);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Shows the dialog; its content slides in from the direction's edge once it is laid out.
     */
    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The whole decor view is moved, so background and content slide together.
        final View content = window.getDecorView();
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the slide runs once per show; each show adds a fresh listener.
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                if (isFromLeft()) {
                    // Width is known only after layout; e.g. a 300 px wide drawer starts at x =
                    // -300 and moves to 0 over 250 ms.
                    content.setTranslationX(-content.getWidth());
                    content.animate().translationX(0).setDuration(ENTER_DURATION).start();
                } else {
                    content.setTranslationY(content.getHeight());
                    content.animate().translationY(0).setDuration(ENTER_DURATION).start();
                }
                // Returning true lets this frame draw, already offset off screen, so the drawer
                // never flashes in its final place.
                return true;
            }
        });
    }

    private boolean isFromLeft() {
        return "left".equalsIgnoreCase(direction);
    }
}
