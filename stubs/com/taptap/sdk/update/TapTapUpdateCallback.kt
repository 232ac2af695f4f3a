// Stand-in for the TapTap update SDK's callback (com.taptap.sdk.update.TapTapUpdateCallback); not the
// real SDK.
package com.taptap.sdk.update

interface TapTapUpdateCallback {
    fun onCancel()
}
