/*
 * Signs a user in with TapTap. login starts TapLoginBase's authorization, and onVerify packs the
 * account's union id, name, avatar and MAC token fields into a JSON string. It sends that string
 * with the device id and openid to the server. The resulting user or error reaches the listener on
 * the main thread only if no cancel, logout or newer login has changed the generation since verify
 * began.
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
import com.game.sdk.utils.DeviceUtils;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;

import org.json.JSONObject;

public class TapLoginPlugin extends TapLoginBase {

  private static TapLoginPlugin instance;

  private TapLoginPlugin() {
  }

  public static TapLoginPlugin getInstance() {
    if (instance == null) {
      instance = new TapLoginPlugin();
    }
    return instance;
  }

  public void login(Activity activity, ITapLoginListener listener) {
    super.doLogin(activity, listener);
  }

  @Override
  protected void onVerify(final TapTapAccount account) {
    // Captured together so the reply callbacks use this attempt's listener and generation, not
    // whatever a later login stores in the fields.
    final long verificationGeneration = authorizationGeneration;
    final ITapLoginListener callback = listener;
    if (callback == null || !isAuthorizationCurrent(verificationGeneration)) {
      return;
    }
    Activity activity = context.get();
    // The activity is only checked for liveness here; the weak reference is read again below for
    // the device id.
    if (activity == null) {
      callback.onTapLoginFailed("TapTap verify failed. activity is null");
      return;
    }

    AccessToken accessToken = account.getAccessToken();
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

    // An exception while building the JSON leaves the string null, which ends here as a failure.
    if (TextUtils.isEmpty(accessTokenStr)) {
      callback.onTapLoginFailed("TapTap verify failed. access token parse failed");
      Log.e("XSDK", "TapTap verify failed. access token parse failed");
      return;
    }
    UserApi.tapLogin(DeviceUtils.getDeviceID(context.get()), account.getOpenId(), accessTokenStr,
        new IApiListener<UUser>() {
          @Override
          public void onSuccess(final UUser data) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

              @Override
              public void run() {
                // A reply arriving after cancelPendingLogin fails this check, because the
                // generation moved or the listener was cleared.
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
