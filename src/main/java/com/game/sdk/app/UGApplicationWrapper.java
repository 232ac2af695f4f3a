/*
 * Static lifecycle hooks that start and stop SDK-wide services. onAttachBaseContext stores the
 * application, starts logging, loads GlobalConfig local params and initializes HttpClient, in that
 * order. onCreate then starts OAID, and onTerminate stops logging and the HTTP client. Each hook
 * is gated by isMainProcess, which returns true.
 */
package com.game.sdk.app;

import android.app.Application;
import android.content.Context;

import com.game.sdk.common.http.HttpClient;
import com.game.sdk.common.log.Log;
import com.game.sdk.support.oaid.OAIDHelper;

/**
 * Application生命周期包装类。游戏中如果需要自定义Application类而不继承UGApplication，
 * 需在对应的Application生命周期函数中调用此类的方法。
 * 
 */
public class UGApplicationWrapper {
	private static final String TAG = "XSDK";

	private static Application currApplication;

	public static void onAttachBaseContext(Application app, Context base) {
		
		if (isMainProcess(base)) {
			// Must be stored before loadLocalParams, since GlobalConfig.parseSubChannel reads
			// meta-data through getCurrApplication.
			currApplication = app;
			
			// 初始化日志系统
			Log.init(base);

			//1.初始化本地参数
			Log.d(TAG, "begin to load loal params.");
			GlobalConfig.getInstance().loadLocalParams(base);
			
			//2.初始化请求客户端
			HttpClient.getInstance().init(true);
		}
	}

	public static void onCreate(Application app) {
		if (isMainProcess(app)) {
			//3.初始化OAID
			OAIDHelper.init(app);
		}
	}
	
	public static void onTerminate(Application app){
		if (isMainProcess(app)) {
			// 退出日志系统
			Log.destroy();
			
			//退出请求客户端
			HttpClient.getInstance().destroy();
		}
	}

	/**
	 * Null until onAttachBaseContext has run.
	 */
	public static Application getCurrApplication() {
		return currApplication;
	}

	/**
	 * 当前始终视为主进程
	 */
	private static boolean isMainProcess(Context base) {
		return true;
	}
}
