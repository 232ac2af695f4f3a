/*
 * Wraps an AlertDialog that shows a message with an OK button and an optional cancel button from a
 * custom layout. A static flag shared by every instance lets only one confirm dialog show at a
 * time: show() does nothing while it is set, and dismiss() clears it. The listener gets onConfirm
 * or onCancel from the buttons. With autoClose the dialog is dismissed before the listener runs.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.utils.UIUtils;

public class ConfirmDialog {

    private final AlertDialog alertDialog;
    private IConfirmListener listener;
    private final String content;
    /**
     * Static, so it is shared by all instances: a second dialog's show() is a no-op until the open
     * one is dismissed through dismiss().
     */
    private static boolean showing = false;
    private final Activity context;

    public ConfirmDialog(Activity context, String message) {
        this.content = message;
        this.context = context;

        alertDialog = new AlertDialog.Builder(context).create();
        if (alertDialog.getWindow() != null) {
            // The window is given the plain application window type and the SDK's full-screen
            // adjustment before it is first shown.
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            UIUtils.adjustFullScreen(alertDialog.getWindow());
        }
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Defaults to a visible cancel button, with each button closing the dialog before
        // notifying.
        show(true, true);
    }

    public void show(boolean showCancel, final boolean autoClose) {
        if (showing) {
            return;
        }
        showing = true;
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        Window window = alertDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The custom layout is installed after show(), so it replaces the AlertDialog's own
        // content, which is built on first show.
        window.setContentView(View.inflate(context, ResourceUtils.getResourceID(context,
                "R.layout.ug_layout_confirm_dialog"), null));
        TextView contentView = (TextView) ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_content");
        contentView.setText(content);

        Button cancelBtn = (Button) ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_cancel");
        Button confirmBtn = (Button) ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_ok");
        if (showCancel) {
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With autoClose false the dialog stays open and the shared flag stays set until
                // the listener calls dismiss().
                if (autoClose) {
                    ConfirmDialog.this.dismiss();
                }
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoClose) {
                    ConfirmDialog.this.dismiss();
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void dismiss() {
        // The flag is cleared before dismissing, so a later show() works even if the dismiss
        // throws; exceptions are logged, not rethrown.
        showing = false;
        try {
            alertDialog.dismiss();
        } catch (Exception e) {
            Log.e("XSDK", e.getMessage(), e);
        }
    }

    public interface IConfirmListener {
        public void onConfirm();
        public void onCancel();
    }
}
