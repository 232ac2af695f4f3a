/*
 * Shared TapTap authorization for the login and bind plugins. doLogin stores the listener and
 * activity, bumps a generation counter and initializes the TapTap SDK once per process if needed.
 * It then starts a login whose callbacks pass the account to the subclass's onVerify. Callbacks
 * and server replies compare their captured generation with the current one. cancelPendingLogin
 * and logout invalidate everything in flight by bumping the counter and clearing the listener.
 */
package com.game.sdk.service.login.taptap;

import android.app.Activity;
import android.text.TextUtils;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.initializer.TapTapSdkInitializer;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.lang.ref.WeakReference;

public abstract class TapLoginBase {

  protected WeakReference<Activity> context;

  protected ITapLoginListener listener;
  /**
   * Raised by each doLogin and each cancel; an attempt counts as live only while this still equals
   * the value it captured.
   */
  protected volatile long authorizationGeneration;

  private static final Object TAP_INIT_LOCK = new Object();
  /**
   * Static, so one successful init serves both plugin singletons; it stays false after a failed
   * init, so the next login tries again.
   */
  private static volatile boolean alreadyInit = false;

  public void cancelPendingLogin() {
    authorizationGeneration++;
    listener = null;
  }

  protected boolean isAuthorizationCurrent(long generation) {
    // Also requires a listener, so after cancelPendingLogin clears it, even a matching generation
    // is treated as stale.
    return authorizationGeneration == generation && listener != null;
  }

  protected TapLoginBase() {
  }

  /**
   * 初始化 TapTap SDK，并检查初始化是否完成
   */
  public void init(Activity activity) {
    synchronized (TAP_INIT_LOCK) {
      if (!alreadyInit) {
        String tapClientID = GlobalConfig.getInstance().getTapClientID();
        String clientToken = GlobalConfig.getInstance().getTapClientToken();
        // An empty client id is reported and returns without throwing or setting the flag;
        // doLogin's second check then stops the attempt.
        if (TextUtils.isEmpty(tapClientID)) {
          ResourceUtils.showTip(activity, "R.string.ug_tap_client_id_empty");
          if (listener != null) {
            listener.onTapLoginFailed(
                ResourceUtils.getString(activity, "R.string.ug_tap_client_id_empty"));
          }
          return;
        }
        TapTapSdkOptions options = new TapTapSdkOptions(tapClientID, clientToken, 0);
        options.setEnableLog(Log.logEnable());

        TapTapSdk.init(activity, options);
        // If the SDK did not attach, the exception below is caught by doLogin and reported to its
        // listener as a failure.
        alreadyInit = TapTapSdkInitializer.Companion.isAttached();
        if (!alreadyInit) {
          throw new IllegalStateException("TapTap SDK initialization did not complete.");
        }
      }
    }
  }

  protected void doLogin(Activity activity, final ITapLoginListener listener) {
    this.listener = listener;
    this.context = new WeakReference<>(activity);
    // For example, a first login takes 1 and a second login before the first answers takes 2, so
    // the first attempt's callbacks see 2 and return silently.
    final long generation = ++authorizationGeneration;

    try {
      if (!alreadyInit) {
        init(activity);
      }

      if (!alreadyInit) {
        // 已经报错，不继续授权
        return;
      }
      String[] scopes = new String[]{"public_profile"};

      TapTapCallback<TapTapAccount> callback = new TapTapCallback<TapTapAccount>() {
        @Override
        public void onSuccess(TapTapAccount account) {
          if (!isAuthorizationCurrent(generation)) {
            return;
          }
          Log.d("XSDK", "TapTap authorization success");
          onVerify(account);
        }

        @Override
        public void onFail(TapTapException exception) {
          if (!isAuthorizationCurrent(generation)) {
            return;
          }
          Log.e("XSDK", "TapTap authorization failed. cause: " + exception.getMessage(), exception);
          listener.onTapLoginFailed(exception.getMessage());
        }

        @Override
        public void onCancel() {
          if (!isAuthorizationCurrent(generation)) {
            return;
          }
          Log.d("XSDK", "TapTap authorization cancelled");
          listener.onTapLoginCanceled();
        }
      };

      TapTapLogin.loginWithScopes(activity, scopes, callback);
    } catch (Exception e) {
      listener.onTapLoginFailed("TapTap login failed with exception:" + e.getMessage());
      Log.e("XSDK", e.getMessage());
      e.printStackTrace();
    }
  }

  protected abstract void onVerify(TapTapAccount account);

  public void logout() {
    cancelPendingLogin();
    if (alreadyInit && TapTapSdkInitializer.Companion.isAttached()) {
      TapTapLogin.logout();
    }
  }
}
