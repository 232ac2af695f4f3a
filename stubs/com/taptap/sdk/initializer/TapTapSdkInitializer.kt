// Stand-in for the TapTap SDK's initializer (com.taptap.sdk.initializer.TapTapSdkInitializer); not the
// real SDK. Java reads TapTapSdkInitializer.Companion.isAttached().
package com.taptap.sdk.initializer

import com.taptap.sdk.core.TapTapSdk

class TapTapSdkInitializer {
    companion object {
        /** True once TapTapSdk.init has attached the SDK. */
        fun isAttached(): Boolean = TapTapSdk.options != null
    }
}
