// Stand-in for the TapTap login SDK's token (com.taptap.sdk.login.AccessToken); not the real SDK.
package com.taptap.sdk.login

class AccessToken(val kid: String, val macKey: String, val macAlgorithm: String)
