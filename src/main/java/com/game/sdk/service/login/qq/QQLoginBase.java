/*
 * Shared QQ authorization flow for the login and bind plugins. login creates or reuses a Tencent
 * instance and opens the QQ auth screen. The result returns through onActivityResult into
 * authListener, and a successful response is handed to the subclass's doVerify. The listener and a
 * weak reference to the activity stay in fields between these steps. Failure and cancel paths
 * report to the listener and then call onFinished, so subclasses can release what they set up.
 */
package com.game.sdk.service.login.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class QQLoginBase {

	protected Tencent tencent;

	protected WeakReference<Activity> context;

	protected IQQLoginListener listener;

	/**
	 * onWarning only logs, so it neither reports to the listener nor calls onFinished.
	 */
	private IUiListener authListener = new IUiListener() {

		@Override
		public void onCancel() {
			Log.e("XSDK", "qq login canceled");
			if (listener != null) {
				listener.onQQLoginCanceled();
			}

			onFinished();
		}

		@Override
		public void onComplete(Object response) {
			JSONObject json = (JSONObject) response;
			Log.d("XSDK", "qq login complete:" + json.toString());

			try {
				// getString throws when a key is missing, which lands in the catch below and is
				// reported as a failure carrying the exception message.
				String accessToken = json.getString("access_token");
				String expiresIn = json.getString("expires_in");
				String openId = json.getString("openid");
				// The token is stored on the Tencent instance only when all three values are
				// non-empty, but verification proceeds either way.
				if (!TextUtils.isEmpty(accessToken)
						&& !TextUtils.isEmpty(expiresIn)
						&& !TextUtils.isEmpty(openId)) {
					tencent.setAccessToken(accessToken, expiresIn);
					tencent.setOpenId(openId);
				}

				onVerify(accessToken, openId);

			} catch (Exception e) {
				Log.e(e);
				if (listener != null) {
					listener.onQQLoginFailed("qq auth failed." + e.getMessage());
				}
				onFinished();
			}

		}

		@Override
		public void onError(UiError error) {
			Log.e("XSDK", "qq login error:" + error.toString());
			if (listener != null) {
				listener.onQQLoginFailed(error.errorMessage);
			}
			onFinished();
		}

		@Override
		public void onWarning(int code) {
			Log.w("XSDK", "qq login warning..." + code);
		}

	};

	protected abstract void onFinished();

	protected abstract void doVerify(String accessToken, String openId);

	public void login(Activity activity, IQQLoginListener listener) {
		this.listener = listener;
		context = new WeakReference<Activity>(activity);

		Tencent.setIsPermissionGranted(true, Build.MODEL);

		// Created once per plugin object and reused on later logins.
		if (tencent == null) {
			tencent = Tencent.createInstance(
					GlobalConfig.getInstance().getQQAppID(), activity.getApplicationContext());
		}

		Tencent.resetTargetAppInfoCache();

		// Without QQ installed, the user sees a tip, and the listener gets the same localized text
		// as its failure message.
		if (tencent.isQQInstalled(activity)) {
			tencent.login(activity, "all", authListener);
		} else {

			Log.e("XSDK", "qq is not installed");
			ResourceUtils.showTip(activity, "R.string.ug_qq_not_installed");
			listener.onQQLoginFailed(ResourceUtils.getString(activity,
					"R.string.ug_qq_not_installed"));
			onFinished();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d("XSDK", "qq login onActivityResult:" + requestCode);
		// only results of the QQ auth requests are forwarded to the SDK
		if (requestCode == 10102
				|| requestCode == 11101) {
			Tencent.onActivityResultData(requestCode, resultCode, intent,
					authListener);
		}
	}

	private void onVerify(String accessToken, String openId) {
		// The activity is held weakly, so it may have been collected while QQ was in front; in
		// that case verification is skipped and reported as a failure.
		Activity activity = context.get();
		if (activity == null) {
			Log.e("XSDK", "qq verify failed. activity is null");
			if (listener != null) {
				listener.onQQLoginFailed("qq verify failed. activity is null");
			}
			onFinished();
			return;
		}

		doVerify(accessToken, openId);
	}
}
