// Stand-in for the TapTap SDK's init options (com.taptap.sdk.core.TapTapSdkOptions); not the real SDK.
package com.taptap.sdk.core

class TapTapSdkOptions(val clientId: String?, val clientToken: String?, val region: Int) {
    var enableLog: Boolean = false
}
