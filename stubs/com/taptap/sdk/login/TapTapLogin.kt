// Stand-in for the TapTap login SDK (com.taptap.sdk.login.TapTapLogin); not the real SDK.
// Answers with the TapTap account signed in on this device, named by the system property
// device.taptap.account (none set: the user cancels). The account's openId is per game (client id),
// its unionId per account; each authorisation after a logout gets a new token.
package com.taptap.sdk.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import java.security.MessageDigest
import java.security.SecureRandom

object TapTapLogin {

    const val ACCOUNT_PROPERTY = "device.taptap.account"

    /** The account this game is authorised with, until logout. */
    @Volatile
    private var currentAccount: TapTapAccount? = null

    /** Answers on the main thread with exactly one of the callback's methods. */
    @JvmStatic
    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        // The activity is not used here, and no screen asks the user. The SDK shows TapTap's
        // authorisation to the user through it.
        val main = Handler(Looper.getMainLooper())
        val options = TapTapSdk.options
        val name = System.getProperty(ACCOUNT_PROPERTY)?.trim().orEmpty()
        when {
            options == null -> main.post { callback.onFail(TapTapException("TapTap SDK is not initialized")) }
            name.isEmpty() -> {
                TapTapSdk.log("no TapTap account signed in on this device")
                main.post { callback.onCancel() }
            }
            else -> {
                val account = currentAccount?.takeIf { it.name == name }
                    ?: authorize(options.clientId.orEmpty(), name)
                currentAccount = account
                TapTapSdk.log("authorised ${account.name} for ${scopes.joinToString()}")
                main.post { callback.onSuccess(account) }
            }
        }
    }

    @JvmStatic
    fun logout() {
        currentAccount = null
    }

    private fun authorize(clientId: String, name: String): TapTapAccount {
        // The token here is random bytes made on the device. In the SDK, the token comes from
        // TapTap's server after authorisation.
        val token = AccessToken(randomHex(16), randomHex(20), "hmac-sha-1")
        return TapTapAccount(digestHex("$clientId:$name"), digestHex(name), name, "", token)
    }

    private fun digestHex(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).take(16)
            .joinToString("") { "%02x".format(it) }

    private fun randomHex(bytes: Int): String =
        ByteArray(bytes).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
}
