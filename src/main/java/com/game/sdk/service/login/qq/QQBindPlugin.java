/*
 * Links a QQ account to an existing user id. bind records the uid, subscribes to activity results
 * and starts the QQ authorization in QQLoginBase, so the QQ screen's reply is routed back into the
 * inherited auth flow. Once QQ authorizes, doVerify sends the token, openid and uid to the server.
 * Each server reply ends in onFinished, which removes the subscription.
 */
package com.game.sdk.service.login.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.activity.ActivityLifeCycleManager;
import com.game.sdk.common.activity.ActivityLifeCycleWrapper;
import com.game.sdk.common.activity.IActivityLifeCycleListener;
import com.game.sdk.data.UUser;

public class QQBindPlugin extends QQLoginBase {
	private String uid;

	private static QQBindPlugin instance;

	public static QQBindPlugin getInstance() {
		if (instance == null) {
			instance = new QQBindPlugin();
		}
		return instance;
	}

	/**
	 * Registered under this class's name so onFinished can remove it with the same key; it passes
	 * every result on to the base class, which filters by request code.
	 */
	private IActivityLifeCycleListener activityLifeCycleListener = new ActivityLifeCycleWrapper() {
		@Override
		public void onActivityResult(Activity activity, int requestCode,
				int resultCode, Intent data) {
			Log.d("XSDK", "QQBindPlugin::onActivityResult called");
			QQBindPlugin.this.onActivityResult(requestCode, resultCode, data);
		}
	};

	public void bind(Activity activity, String uid, IQQLoginListener listener) {
		// Stored before login starts because doVerify reads it only later, after QQ has replied.
		this.uid = uid;
		ActivityLifeCycleManager.getInstance().addListener(
				QQBindPlugin.class.getName(), activityLifeCycleListener);
		super.login(activity, listener);
	}

	@Override
	protected void onFinished() {
		ActivityLifeCycleManager.getInstance().removeListener(
				QQBindPlugin.class.getName());
	}

	@Override
	protected void doVerify(String accessToken, String openId) {
		UserApi.qqBind(accessToken, openId, uid, new IApiListener<UUser>() {
			@Override
			public void onSuccess(final UUser data) {
				// Server replies are posted to the main looper so the listener callback and the
				// unsubscribe both run on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							listener.onQQLoginSuccess(data);
						}
						onFinished();
					}
				});
			}

			@Override
			public void onFailed(int code, final String msg) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							listener.onQQLoginFailed(msg);
						}
						onFinished();
					}
				});
			}
		});

	}

}
