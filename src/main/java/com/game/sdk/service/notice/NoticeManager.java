/*
 * Fetches a notice of a given type from the server and shows it in a web dialog on the UI thread.
 * The optional callback is told the notice is closed when there is nothing to show or the request
 * fails. Otherwise the callback is handed to the dialog, so callers can wait on it before
 * continuing.
 */
package com.game.sdk.service.notice;

import android.app.Activity;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UMessage;
import com.game.sdk.ui.activities.dialog.NoticeWebDialog;

/**
 * 公告显示管理
 */
public class NoticeManager {

    private static NoticeManager instance = null;

    public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    /**
     * 检查并显示公告
     */
    public void checkAndShowNotice(Activity context, int noticeType) {
        // Shows the notice without a closed callback.
        checkAndShowNotice(context, noticeType, null);
    }

    public void checkAndShowNotice(final Activity context, int noticeType, final INoticeCallback noticeCallback) {
        UserApi.getMessage(noticeType, new IApiListener<UMessage>() {
            @Override
            public void onSuccess(final UMessage data) {
                Log.d("XSDK", "ug get notice success." + (data == null ? "" : data.toString()));
                // A null message means no notice to show. The callback still fires so a waiting
                // flow, such as payment, can go on.
                if (data == null) {
                    if (noticeCallback != null) {
                        noticeCallback.onNoticeClosed();
                    }
                    return;
                }
                // Dialogs must be shown on the UI thread, and the API callback's thread is not
                // guaranteed.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NoticeWebDialog.showDialog(context, data.getTitle(), data.getContent(), noticeCallback);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed fetch is treated like a closed notice, so a failed notice request never
                // blocks the caller.
                Log.e("XSDK", "checkAndShowNotice failed. code:" + code + ";msg:" + msg);
                if (noticeCallback != null) {
                    noticeCallback.onNoticeClosed();
                }
            }
        });
    }

    /**
     * 公告显示完成回调
     */
    public interface INoticeCallback {
        /**
         * Called when the notice is dismissed or when none will be shown.
         */
        void onNoticeClosed();
    }

}
