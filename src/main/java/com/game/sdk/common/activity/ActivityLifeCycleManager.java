/*
 * Fans activity lifecycle events out to listeners registered under string keys. One lazily created
 * instance holds a synchronized map; addListener replaces any listener already under the same key,
 * and removeListener drops it. Each dispatch method passes its arguments unchanged to every
 * listener currently in the map. The order follows HashMap iteration, not registration order.
 * Listeners hear nothing unless the host activity calls the matching method from its own
 * overrides.
 */
package com.game.sdk.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity生命周期通知管理器，需要在所有有关的Activity生命周期函数改写中增加通知接口
 * 
 */
public class ActivityLifeCycleManager {

	private static final String TAG = "XSDK";

	private static ActivityLifeCycleManager instance = null;

	/**
	 * One listener per key; a HashMap gives no defined dispatch order.
	 */
	private Map<String, IActivityLifeCycleListener> listeners = Collections
			.synchronizedMap(new HashMap<String, IActivityLifeCycleListener>());

	private ActivityLifeCycleManager() {
	}

	public static ActivityLifeCycleManager getInstance() {
		if (instance == null) {
			instance = new ActivityLifeCycleManager();
		}
		return instance;
	}

	/**
	 * A null or empty key is rejected with a warning; an existing key has its old listener
	 * removed, and the new listener takes its place.
	 */
	public void addListener(String key, IActivityLifeCycleListener l) {
		if (TextUtils.isEmpty(key)) {
			Log.w(TAG, "ActivityLifeCycleManager::addListener failed."
					+ "key is empty.");
			return;
		}
		if (listeners.containsKey(key)) {
			listeners.remove(key);
		}
		listeners.put(key, l);
	}

	/**
	 * Keys that were never added are ignored.
	 */
	public void removeListener(String key) {
		if (this.listeners.containsKey(key)) {
			this.listeners.remove(key);
		}
	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Every dispatch method follows this loop; an exception from one listener ends the loop,
		// so listeners later in iteration order miss that event.
		for (IActivityLifeCycleListener l : listeners.values()) {
			l.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public void onCreate(Activity activity) {
		for (IActivityLifeCycleListener l : listeners.values()) {
			l.onCreate(activity);
		}
	}

	public void onStart(Activity activity) {
		for (IActivityLifeCycleListener l : listeners.values()) {
			l.onStart(activity);
		}
	}

	public void onPause(Activity activity) {
		for (IActivityLifeCycleListener l : listeners.values()) {
			l.onPause(activity);
		}
	}

	public void onResume(Activity activity) {
		for (IActivityLifeCycleListener l : listeners.values()) {
			l.onResume(activity);
		}
	}

	public void onNewIntent(Activity activity, Intent intent) {
		for (IActivityLifeCycleListener l : listeners.values()) {
			l.onNewIntent(activity, intent);
		}
	}

	public void onStop(Activity activity) {
		for (IActivityLifeCycleListener l : listeners.values()) {
			l.onStop(activity);
		}
	}

	public void onDestroy(Activity activity) {
		for (IActivityLifeCycleListener l : listeners.values()) {
			l.onDestroy(activity);
		}
	}
	
	public void onRestart(Activity activity) {
		for (IActivityLifeCycleListener l : listeners.values()) {
			l.onRestart(activity);
		}
	}
	
	public void onBackPressed(Activity activity){
		for (IActivityLifeCycleListener l : listeners.values()) {
			l.onBackPressed(activity);
		}
	}

	public void onConfigurationChanged(Activity activity,
			Configuration newConfig) {
		for (IActivityLifeCycleListener l : listeners.values()) {
			l.onConfigurationChanged(activity, newConfig);
		}
	}

	public void attachBaseContext(Activity activity, Context newBase) {
		for (IActivityLifeCycleListener l : listeners.values()) {
			l.attachBaseContext(activity, newBase);
		}
	}

	/**
	 * 动态权限申请返回
	 * 
	 * @param requestCode
	 *            申请权限请求码
	 * @param permissions
	 *            申请的权限
	 * @param grantResults
	 *            申请结果
	 */
	public void onRequestPermissionResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
		// The same permissions and grantResults arrays go to every listener.
		for (IActivityLifeCycleListener l : listeners.values()) {
			l.onRequestPermissionResult(activity, requestCode, permissions,
					grantResults);
		}
	}
}
