// Stand-in for the TapTap SDK's openlog handle (com.taptap.sdk.kit); not the real SDK.
package com.taptap.sdk.kit.internal.openlog

/** Records one module's events (the stand-in writes them to the Android log, nothing is sent). */
interface ITapOpenlog {
    fun logEvent(action: String, properties: Map<String, String>)
}
