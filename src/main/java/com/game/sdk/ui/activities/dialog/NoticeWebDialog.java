/*
 * Builds and shows a notice dialog in one static call. It inflates the layout by resource name,
 * makes the window transparent and full screen, puts the title in a TextView and the content in a
 * WebView as HTML, and wires the close button to dismiss the dialog and then call the callback.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.service.notice.NoticeManager;
import com.game.sdk.ui.utils.UIUtils;

/**
 * 公告显示框。
 * The title and the notice's HTML content. The close button is the only way out, and it always
 * calls the notice callback: pay goes on only from there.
 */
public class NoticeWebDialog {

    public static void showDialog(Activity context, String title, String content,
            final NoticeManager.INoticeCallback callback) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both are off so that neither a back press nor an outside touch can close the dialog
        // without the callback running.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View view = View.inflate(context,
                ResourceUtils.getResourceID(context, "R.layout.ug_notice_web_dialog"), null);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        // getWindow can return null; the dialog then keeps its default background and sizing.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            UIUtils.adjustFullScreen(window);
        }

        TextView titleView = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_notice_title");
        titleView.setText(title);

        WebView webView = (WebView) ResourceUtils.getViewByParent(view, "R.id.ug_notice_content");
        WebSettings ws = webView.getSettings();
        ws.setDefaultTextEncodingName("utf-8");
        // With a null base URL, relative links and images in the content have nothing to resolve
        // against; null content shows an empty page instead of failing.
        webView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);

        LinearLayout btnClose = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_btn_close");
        btnClose.setClickable(true);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss is guarded so that a failure, such as the activity already being gone,
                // still lets the callback run.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e("XSDK", "notice dialog dismiss failed", e);
                }
                if (callback != null) {
                    callback.onNoticeClosed();
                }
            }
        });

        dialog.show();
    }
}
