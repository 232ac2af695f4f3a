// Stand-in for the TapTap share SDK's builder (com.taptap.sdk.share.TapTapShareBuilder) and the share it
// builds; not the real SDK. The share hands the post to the TapTap app (package com.taptap, action
// com.taptap.action.SHARE) as extras title, contents, hashtag_ids, group_label_id, fail_url,
// footer_image_urls and client_id.
package com.taptap.sdk.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.share.internal.ShareTracker

class TapTapShareBuilder {

    private val intent = Intent("com.taptap.action.SHARE").setPackage(TapTapSdk.TAPTAP_PACKAGE)

    fun addTitle(title: String?): TapTapShareBuilder = apply { intent.putExtra("title", title) }

    fun addContents(contents: String?): TapTapShareBuilder = apply { intent.putExtra("contents", contents) }

    fun addHashtagIds(hashtagIds: String?): TapTapShareBuilder = apply { intent.putExtra("hashtag_ids", hashtagIds) }

    fun addGroupLabelId(groupLabelId: String?): TapTapShareBuilder =
        apply { intent.putExtra("group_label_id", groupLabelId) }

    fun addFailUrl(failUrl: String?): TapTapShareBuilder = apply { intent.putExtra("fail_url", failUrl) }

    fun addFooterImageUrls(imageUrls: ArrayList<Uri>?): TapTapShareBuilder =
        apply { intent.putParcelableArrayListExtra("footer_image_urls", imageUrls) }

    fun build(): TapTapShare = TapTapShare(Intent(intent))
}

class TapTapShare internal constructor(private val intent: Intent) {

    /** 0 when the TapTap app took the post, -1 when it is not installed, 1 when it cannot share. */
    fun share(activity: Activity): Int {
        val result = if (!TapTapSdk.isTapTapInstalled(activity)) {
            -1
        } else {
            intent.putExtra("client_id", TapTapSdk.options?.clientId)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                activity.startActivity(intent)
                0
            } catch (e: ActivityNotFoundException) {
                1
            }
        }
        ShareTracker.loggerHelper.logEvent("share", mapOf("result" to result.toString()))
        return result
    }
}
