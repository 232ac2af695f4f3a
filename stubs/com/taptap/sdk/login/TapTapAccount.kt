// Stand-in for the TapTap login SDK's account (com.taptap.sdk.login.TapTapAccount); not the real SDK.
package com.taptap.sdk.login

class TapTapAccount(
    val openId: String,
    val unionId: String,
    val name: String,
    val avatar: String,
    val accessToken: AccessToken
)
