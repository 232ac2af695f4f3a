// Stand-in for the TapTap update SDK (com.taptap.sdk.update.TapTapUpdate); not the real SDK.
// The update runs in the TapTap app (package com.taptap, action com.taptap.action.UPDATE_GAME, extras
// package_name and client_id); without the app the update is cancelled.
package com.taptap.sdk.update

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.taptap.sdk.core.TapTapSdk

object TapTapUpdate {

    @JvmStatic
    fun updateGame(activity: Activity, callback: TapTapUpdateCallback) {
        if (!TapTapSdk.isTapTapInstalled(activity)) {
            callback.onCancel()
            return
        }
        val intent = Intent("com.taptap.action.UPDATE_GAME")
            .setPackage(TapTapSdk.TAPTAP_PACKAGE)
            .putExtra("package_name", activity.packageName)
            .putExtra("client_id", TapTapSdk.options?.clientId)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            callback.onCancel()
        }
    }
}
