/*
 * Builds a modal loading dialog entirely in code: a dark rounded panel with an indeterminate
 * spinner and an optional white text under it, on a transparent window. showCustomLoading and
 * hideCustomLoading keep at most one global dialog in a static field, always hiding the old one
 * before a new one is made. createLoadingDialog and dismiss are also used on their own by callers
 * that keep their own dialog. Every failure to show or hide is logged, never thrown.
 */
package com.game.sdk.ui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sdk.common.log.Log;

/**
 * Modal loading indicator: a spinner with an optional text, built in code. showCustomLoading and
 * hideCustomLoading share one global dialog; BaseFragmentActivity keeps its own through
 * createLoadingDialog. Call on the UI thread.
 */
public class UGLoadingUtils {

    /**
     * The one global dialog; null whenever nothing is shown or the last show failed.
     */
    private static Dialog loadingDialog;

    /**
     * Shows the global loading dialog over ctx, replacing one still shown.
     */
    public static void showCustomLoading(Activity ctx, String msg) {
        // Runs before the activity check, so a call with a finishing or null activity still
        // removes the old dialog.
        hideCustomLoading();
        // A finishing activity's window can no longer take a dialog, so showing it would fail.
        if (ctx == null || ctx.isFinishing()) {
            return;
        }
        loadingDialog = createLoadingDialog(ctx, msg);
        try {
            loadingDialog.show();
        } catch (Exception e) {
            Log.e("XSDK", "show loading failed.", e);
            // Cleared so a later hideCustomLoading does not touch a dialog that never appeared.
            loadingDialog = null;
        }
    }

    /**
     * Hides the global loading dialog; nothing happens when none is shown.
     */
    public static void hideCustomLoading() {
        // The field is cleared before dismissing, so even if dismiss fails the next show starts
        // clean.
        Dialog dialog = loadingDialog;
        loadingDialog = null;
        dismiss(dialog);
    }

    /**
     * A not cancelable dialog with a spinner and, when msg is not empty, the text below it.
     */
    public static Dialog createLoadingDialog(Activity ctx, String msg) {
        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither Back nor a touch outside closes it; only hideCustomLoading or dismiss does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // dp converts density-independent units to pixels; e.g. 16 dp on a 2.0 density screen
        // gives 32 px.
        int padding = dp(ctx, 16);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth(dp(ctx, 96));
        GradientDrawable bg = new GradientDrawable();
        // Black at alpha 0xCC, about 80% opaque, so the game shows faintly behind the panel.
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(dp(ctx, 8));
        layout.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(ctx);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        if (!TextUtils.isEmpty(msg)) {
            TextView txt = new TextView(ctx);
            txt.setText(msg);
            txt.setTextColor(Color.WHITE);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(0, dp(ctx, 8), 0, 0);
            layout.addView(txt);
        }

        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // Without a transparent window background the default dialog frame would show around
            // the rounded panel.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * Dismisses the dialog if it is shown; a dialog whose activity is already gone is ignored.
     */
    public static void dismiss(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            // isShowing skips dialogs already closed, and the catch covers a window whose activity
            // is destroyed, where dismiss throws.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("XSDK", "hide loading failed:" + e.getMessage());
        }
    }

    /**
     * The cast truncates; e.g. 8 dp at density 1.5 gives 12 px, and 8 dp at 2.625 gives 21.0, so
     * 21.
     */
    private static int dp(Activity ctx, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ctx.getResources().getDisplayMetrics());
    }
}
