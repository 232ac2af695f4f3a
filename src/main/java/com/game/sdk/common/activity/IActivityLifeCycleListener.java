/*
 * Callback contract for ActivityLifeCycleManager. Each method mirrors an Activity lifecycle or
 * result callback and receives the activity that raised it plus that callback's own arguments.
 * Implementations register under a key with addListener and must implement every method, since
 * none has a default body. The manager calls them only when the host activity forwards the event.
 */
package com.game.sdk.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 定义Activity生命周期函数通知接口，由需要实现Activity生命周期监听的类去继承此接口
 * 
 */
public interface IActivityLifeCycleListener {

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data);

	public void onCreate(Activity activity);

	public void onStart(Activity activity);

	public void onPause(Activity activity);

	public void onResume(Activity activity);

	public void onNewIntent(Activity activity, Intent intent);

	public void onStop(Activity activity);

	public void onDestroy(Activity activity);
	
	public void onRestart(Activity activity);
	
	public void onBackPressed(Activity activity);
	

	public void onConfigurationChanged(Activity activity,
			Configuration newConfig);

	public void attachBaseContext(Activity activity, Context newBase);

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
			String[] permissions, int[] grantResults);
}
