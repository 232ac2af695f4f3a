/*
 * Builds a one-button modal tip from a layout, with a transparent window background and
 * full-screen adjustment, and reports the button click through IRealNameTipClickListener. A new
 * Dialog is made on every call and is referenced only by the click handler, so repeated calls
 * stack separate dialogs. The button text is chosen by canClose, and the content text is shown as
 * given.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.utils.UIUtils;

/**
 * 实名认证/防沉迷提示框。
 * Shows the tip text with one button. The dialog cannot be cancelled by Back or an outside touch:
 * login and pay only go on through the button, which dismisses the dialog and calls the listener.
 * When canClose is false the callers exit the game on the click, so the button reads "exit".
 */
public class RealNameTipDialog {

    public static void showDialog(Activity context, String content, boolean canClose,
            final IRealNameTipClickListener listener) {

        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because requesting a
        // window feature after content is added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View view = View.inflate(context,
                ResourceUtils.getResourceID(context, "R.layout.ug_real_name_tip_dialog"), null);
        dialog.setContentView(view);

        // The null check only skips the background and full-screen styling, and the dialog is
        // still shown.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            UIUtils.adjustFullScreen(window);
        }

        TextView contentView = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_rn_tip_content");
        contentView.setText(content);

        Button btnOK = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_rn_tip_ok");
        btnOK.setText(ResourceUtils.getString(context,
                canClose ? "R.string.ug_rn_tip_btn_ok" : "R.string.ug_rn_tip_btn_exit"));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed dismiss is logged and not rethrown, so the listener is still called and
                // the flow waiting on the click goes on.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e("XSDK", "real name tip dismiss failed", e);
                }
                // With a null listener the button only closes the dialog, and nothing else follows
                // the click.
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });

        dialog.show();
    }

    /**
     * Called once per click on the UI thread, after the dismiss has been tried.
     */
    public interface IRealNameTipClickListener {
        void onClicked();
    }
}
