// Stand-in for the TapTap SDK's entry (com.taptap.sdk.core.TapTapSdk); not the real SDK.
// init attaches the SDK with the game's options; login, share and update then act for that game.
package com.taptap.sdk.core

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

/**
 * init only stores the options and logs, and it ignores the context. The SDK's init also sets up
 * its modules with that context.
 */
object TapTapSdk {

    /** The TapTap app, which share and update hand over to. */
    internal const val TAPTAP_PACKAGE = "com.taptap"

    @Volatile
    internal var options: TapTapSdkOptions? = null
        private set

    @JvmStatic
    fun init(context: Context, options: TapTapSdkOptions) {
        this.options = options
        log("attached, client id ${options.clientId}")
    }

    internal fun isTapTapInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(TAPTAP_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    internal fun log(message: String) {
        if (options?.enableLog == true) {
            Log.d("TapTapSdk", message)
        }
    }
}
