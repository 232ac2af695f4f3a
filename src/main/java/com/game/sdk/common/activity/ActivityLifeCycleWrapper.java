/*
 * Base class for activity lifecycle listeners: every IActivityLifeCycleListener hook has an empty
 * body, so a subclass overrides only the hooks it needs and inherits a no-op for the rest. Each
 * hook gets the activity it was fired for, followed by the same arguments as the Activity method
 * of the same name. Adding a hook to the interface means adding an empty body here too, or every
 * subclass stops compiling.
 */
package com.game.sdk.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * IActivityLifeCycleListener with empty bodies, so a listener overrides only the hooks it needs.
 */
public class ActivityLifeCycleWrapper implements IActivityLifeCycleListener {

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onBackPressed(Activity activity) {
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
	}

	@Override
	public void attachBaseContext(Activity activity, Context newBase) {
	}

	@Override
	public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
	}
}
