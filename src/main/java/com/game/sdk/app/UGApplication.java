/*
 * Application subclass that forwards attachBaseContext, onCreate and onTerminate to
 * UGApplicationWrapper, each after the superclass call, so the base context exists before the SDK
 * sets itself up.
 */
package com.game.sdk.app;

import android.app.Application;
import android.content.Context;

/**
 * Application基础包装类。游戏中如果需要自定义Application类，需继承此类。注意此类继承自android.app.Application类，
 * 按照Android程序开发要求，如果要扩展Application类，必须要在AndridManifest.xml配置中设置。
 * 
 */
public class UGApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		UGApplicationWrapper.onAttachBaseContext(this, base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		UGApplicationWrapper.onCreate(this);
	}
	
	@Override
	public void onTerminate(){
		super.onTerminate();
		UGApplicationWrapper.onTerminate(this);
	}
	
	

}
