/*
 * Shows a version-update prompt and routes the user to the update. The static show() builds the
 * dialog, attaches the cancel listener and calls showUpdate(), which fills the custom layout from
 * the UGConfig.Version and wires both buttons. The confirm button goes through gotoUrl(), which
 * either runs the TapTap in-app update flow or opens the version URL with an ACTION_VIEW intent. A
 * static showing flag is shared by every instance and blocks a second prompt, and only dismiss()
 * clears it. dismiss() also reports the cancel to the listener.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.config.UGConfig;
import com.game.sdk.service.login.taptap.TapLoginPlugin;
import com.game.sdk.ui.utils.UIUtils;
import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.TapTapUpdateCallback;

public class UpdateDialog {

    /**
     * Source of the prompt text, the force-update flag that decides whether cancel is offered, and
     * the download URL.
     */
    private UGConfig.Version version;
    private Activity context;
    private AlertDialog ad;
    private VersionUpdateListener updateListener;

    /**
     * Kept per instance, so TapLoginPlugin.init runs at most once for this dialog, before its
     * first TapTapUpdate.updateGame call, even when the user re-enters the flow through the retry
     * prompt.
     */
    private boolean tapInit=false;

    public interface VersionUpdateListener{
        void onCanceled();
    }


    /**
     * The listener is assigned before showUpdate(), so the cancel button can reach it.
     */
    public static void show(Activity context,UGConfig.Version version, VersionUpdateListener listener){
        UpdateDialog updateDialog = new UpdateDialog(context,version);
        updateDialog.updateListener=listener;
        updateDialog.showUpdate();
    }

    /**
     * Only creates the dialog and prepares its window (application window type, full-screen
     * adjustment); nothing is visible until showUpdate().
     */
    public UpdateDialog(Activity context, UGConfig.Version version){
        this.version=version;
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        if (ad.getWindow() != null) {
            ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            UIUtils.adjustFullScreen(ad.getWindow());
        }
    }

    private TextView contentView;
    /**
     * Static, so it guards across all UpdateDialog instances; once set, later show() calls return
     * silently until dismiss() resets it.
     */
    private static boolean showing = false;

    public void showUpdate() {
        if (showing) {
            return;
        }

        showing = true;

        // show() runs before the window's content is replaced, so the custom layout set below
        // takes the place of the dialog's own content instead of being overwritten when the dialog
        // is first created.
        ad.show();
        // Back press and outside touches are ignored; the buttons are the only way out.
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        Window window = ad.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setContentView(View.inflate(context, ResourceUtils.getResourceID(context, "R.layout.ug_layout_update_dialog"), null));

            contentView = (TextView) ResourceUtils.getViewByWindow(window, "R.id.ug_update_content");

            // The version name is formatted into one of two string resources; forced updates use
            // the separate force wording.
            String contentText = version.isForceUpdate() ? String.format(ResourceUtils.getString(context, "R.string.ug_update_content_force"), version.getVersionName())
                    : String.format(ResourceUtils.getString(context, "R.string.ug_update_content"), version.getVersionName());

            contentView.setText(contentText);

            TextView desc = (TextView) ResourceUtils.getViewByWindow(window, "R.id.ug_update_desc");
            if (desc != null) {
                // A null or empty description hides the view entirely rather than leaving a blank
                // line.
                if (TextUtils.isEmpty(version.getVersionDesc())) {
                    desc.setVisibility(View.GONE);
                } else {
                    desc.setText(version.getVersionDesc());
                }
            }
            Button cancel = (Button) ResourceUtils.getViewByWindow(window, "R.id.ug_update_cancel");
            Button ok = (Button) ResourceUtils.getViewByWindow(window, "R.id.ug_update_ok");

            // A forced update hides cancel, so together with setCancelable(false) the user cannot
            // close the prompt.
            if (!version.isForceUpdate()) {
                cancel.setVisibility(View.VISIBLE);
            } else {
                cancel.setVisibility(View.GONE);
            }

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoUrl();
                }
            });
        }
    }


    /**
     * On a user cancel inside TapTap, a confirm prompt is shown whose confirm calls this method
     * again, so the user is led back into the update each time they agree.
     */
    private void doTapUpdate(){
        if(!tapInit){
            TapLoginPlugin.getInstance().init(context);
            tapInit=true;
        }
        //调用TapTap盒子检查游戏更新
            TapTapUpdate.updateGame(context, new TapTapUpdateCallback() {
                @Override
                public void onCancel() {
                    Log.d("U8SDK","check update. user canceled");
                    ConfirmDialog confirmDialog = new ConfirmDialog(context,ResourceUtils.getString(context,"R.string.ug_update_user_cancel_tip"));
                    confirmDialog.setListener(new ConfirmDialog.IConfirmListener() {
                        @Override
                        public void onConfirm() {
                            doTapUpdate();//当用户取消更新后，引导重新更新
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    confirmDialog.show(true,true);
                }
            });

    }

    /**
     * An empty URL shows an error tip and leaves the dialog open; the URL is checked before the
     * update type, so TapTap mode also needs a non-empty URL.
     */
    private void gotoUrl() {
        if (TextUtils.isEmpty(version.getUrl())) {
            ResourceUtils.showTip(context, "R.string.ug_update_url_error");
        } else {

            String type = GlobalConfig.getInstance().getLocalConfig("ug.version.update.type");

            Log.d("XSDK", "current version update type:" + type);

            // Local config "ug.version.update.type" equal to "tap" or "taptap", in any case,
            // selects the TapTap flow; any other value, including none, opens the URL in a
            // browser.
            if("tap".equalsIgnoreCase(type) || "taptap".equalsIgnoreCase(type)){
                doTapUpdate();
                return;
            }

            Uri uri = Uri.parse(version.getUrl()); //指定网址
            Intent intent = new Intent(Intent.ACTION_VIEW, uri); //定义Intent为游览器
            context.startActivity(intent);

        }

    }

    /**
     * The shared flag is reset first, so a later prompt can be shown even if ad.dismiss() throws;
     * the listener is notified either way.
     */
    public void dismiss() {
        showing = false;

        try {
            ad.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(updateListener!=null) updateListener.onCanceled();
    }
}
