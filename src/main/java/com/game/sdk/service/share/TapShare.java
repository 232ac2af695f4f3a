/*
 * Shares a post to TapTap through the TapTap share SDK and reports the outcome to an optional
 * listener. share first re-initialises the TapTap login plugin. It then rewrites the caller's
 * image list so that existing files under the device's primary external storage path become
 * FileProvider content URIs readable by the TapTap package, and stores that list back into the
 * same params object. Finally it copies every params field into a TapTapShareBuilder, shares from
 * the given activity, and maps the integer result to exactly one listener callback. TapShareParams
 * is a plain mutable holder.
 */
package com.game.sdk.service.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.game.sdk.common.log.Log;
import com.game.sdk.service.login.taptap.TapLoginPlugin;
import com.taptap.sdk.share.TapTapShareBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * TapTap 分享
 */
public class TapShare {

    public static void share(Activity activity, TapShareParams params, TapShareListener listener) {
        // 每次分享前确保Tap初始化已完成。
        TapLoginPlugin.getInstance().init(activity);

        // A fresh list is built rather than editing the caller's list in place; null entries are
        // dropped, so a list holding only nulls becomes an empty list.
        ArrayList<Uri> newImgUrls = new ArrayList<>();
        if (params.getImgUrls() != null && !params.getImgUrls().isEmpty()) {
            // 预处理图片路径，优先使用内容提供者URI
            for (Uri imgUri : params.getImgUrls()) {
                if (imgUri == null) {
                    continue;
                }
                String uriStr = imgUri.toString();
                // 若为本地文件路径且文件存在，转换为FileProvider的URI
                if (uriStr.startsWith("/storage/emulated/0/")) {
                    File imgFile = new File(uriStr);
                    if (imgFile.exists()) {
                        // The authority is the app package plus ".fileprovider", so the manifest
                        // must declare a provider with that authority; getUriForFile throws
                        // IllegalArgumentException for a file outside the provider's configured
                        // paths, and nothing here catches it.
                        Uri uri = FileProvider.getUriForFile(
                                activity,
                                activity.getPackageName() + ".fileprovider",
                                imgFile);
                        // 显式授权给TapTap应用
                        activity.grantUriPermission("com.taptap", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        newImgUrls.add(uri);
                        Log.d("XSDK", "优化本地图片Uri：" + uriStr + " -> " + uri);
                    } else {
                        // A missing file keeps its original URI instead of being dropped, so the
                        // number of images sent to the share builder stays the same.
                        Log.w("XSDK", "本地图片文件不存在：" + uriStr);
                        newImgUrls.add(imgUri);
                    }
                } else {
                    // 保持原URI
                    newImgUrls.add(imgUri);
                }
            }
            // 更新为优化后的URI列表
            params.setImgUrls(newImgUrls);
        }
        Log.d("XSDK", "taptap share called.");
        // The builder reads params.imgUrls directly, which already holds the converted list when
        // images were given; with a null or empty list the original value is passed as is.
        int result = new TapTapShareBuilder()
                .addTitle(params.title)
                .addContents(params.content)
                .addHashtagIds(params.hashTagIDs)
                .addGroupLabelId(params.groupLabelID)
                .addFailUrl(params.failedUrl)
                .addFooterImageUrls(params.imgUrls)
                .build()
                .share(activity);
        // -1：未安装TapTap，0：分享成功，其余：分享失败
        switch (result) {
            case 0:
                if (listener != null) {
                    listener.onSuccess();
                }
                break;
            case -1:
                if (listener != null) {
                    listener.onNotInstalled();
                }
                break;
            default:
                if (listener != null) {
                    listener.onFailed();
                }
                break;
        }
    }

    public interface TapShareListener {
        void onNotInstalled();

        void onSuccess();

        void onFailed();
    }

    public static class TapShareParams {
        // 动态的标题
        private String title;
        // 动态的内容
        private String content;
        // 动态的话题，例如："#话题#,#话题2#"
        private String hashTagIDs;
        // 关联的标签ID
        private String groupLabelID;
        // 分享失败时，跳转的URI地址
        private String failedUrl;
        // 动态的图片地址。
        private ArrayList<Uri> imgUrls;


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getHashTagIDs() {
            return hashTagIDs;
        }

        public void setHashTagIDs(String hashTagIDs) {
            this.hashTagIDs = hashTagIDs;
        }

        public String getGroupLabelID() {
            return groupLabelID;
        }

        public void setGroupLabelID(String groupLabelID) {
            this.groupLabelID = groupLabelID;
        }

        public String getFailedUrl() {
            return failedUrl;
        }

        public void setFailedUrl(String failedUrl) {
            this.failedUrl = failedUrl;
        }

        public ArrayList<Uri> getImgUrls() {
            return imgUrls;
        }

        public void setImgUrls(ArrayList<Uri> imgUrls) {
            this.imgUrls = imgUrls;
        }
    }
}
