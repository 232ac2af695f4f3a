/*
 * Links a TapTap account to an existing user id. bind stores the uid and starts TapLoginBase's
 * authorization. onVerify packs the account and token fields into JSON and sends it with the uid
 * and openid to the server. Results reach the listener on the main thread only while the
 * generation captured at verify time is still current, so a cancel, logout or newer attempt
 * silences them.
 */
package com.game.sdk.service.login.taptap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UUser;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;

import org.json.JSONObject;

public class TapBindPlugin extends TapLoginBase {

  /**
   * Volatile so the value written by bind is visible to onVerify even if the TapTap callback runs
   * it on another thread.
   */
  private volatile String uid;

  private static TapBindPlugin instance;

  private TapBindPlugin() {
  }

  public static TapBindPlugin getInstance() {
    if (instance == null) {
      instance = new TapBindPlugin();
    }
    return instance;
  }

  public void bind(Activity activity, String uid, ITapLoginListener listener) {
    this.uid = uid;
    super.doLogin(activity, listener);
  }

  @Override
  protected void onVerify(final TapTapAccount account) {
    // Both are captured before any work; if the attempt was cancelled or replaced, nothing is sent
    // and no one is told.
    final long verificationGeneration = authorizationGeneration;
    final ITapLoginListener callback = listener;
    if (callback == null || !isAuthorizationCurrent(verificationGeneration)) {
      return;
    }
    Activity activity = context.get();
    if (activity == null) {
      callback.onTapLoginFailed("TapTap verify failed. activity is null");
      return;
    }

    AccessToken accessToken = account.getAccessToken();

    // Stays null if building the JSON throws, which the emptiness check below turns into a failure
    // report.
    String accessTokenStr = null;
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("unionID", account.getUnionId());
      jsonObject.put("nickName", account.getName());
      jsonObject.put("avatar", account.getAvatar());
      jsonObject.put("kid", accessToken.getKid());
      jsonObject.put("mac_key", accessToken.getMacKey());
      jsonObject.put("mac_algorithm", accessToken.getMacAlgorithm());
      accessTokenStr = jsonObject.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (TextUtils.isEmpty(accessTokenStr)) {
      callback.onTapLoginFailed("TapTap verify failed. access token parse failed");
      Log.e("XSDK", "TapTap verify failed. access token parse failed");
      return;
    }
    UserApi.tapBind(uid, account.getOpenId(), accessTokenStr,
        new IApiListener<UUser>() {
          @Override
          public void onSuccess(final UUser data) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

              @Override
              public void run() {
                // For example, verify starts at generation 2, then logout raises it to 3; this
                // check fails and the bind result is dropped.
                if (isAuthorizationCurrent(verificationGeneration)) {
                  callback.onTapLoginSuccess(data);
                }
              }
            });
          }

          @Override
          public void onFailed(int code, final String msg) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

              @Override
              public void run() {
                if (isAuthorizationCurrent(verificationGeneration)) {
                  callback.onTapLoginFailed(msg);
                }
              }
            });
          }
        });
  }

}
