// Stand-in for the TapTap SDK's error (com.taptap.sdk.kit.internal.exception); not the real SDK.
package com.taptap.sdk.kit.internal.exception

class TapTapException(message: String) : Exception(message)
