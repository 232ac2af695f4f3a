// Stand-in for the TapTap share SDK's ShareTracker; not the real SDK.
package com.taptap.sdk.share.internal

import android.util.Log
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

internal object ShareTracker {
    val openLogService = OpenlogService()

    /** The share module's openlog, made on first use through LoggerHelperInitializer. */
    val loggerHelper: ITapOpenlog by lazy(LoggerHelperInitializer)

    class OpenlogService {
        fun obtainOpenlog(module: String, version: String): ITapOpenlog = object : ITapOpenlog {
            override fun logEvent(action: String, properties: Map<String, String>) {
                Log.i("TapOpenlog", "$module/$version $action $properties")
            }
        }
    }
}
