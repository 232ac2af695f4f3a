/*
 * Holds process-wide SDK settings in one lazily created instance. setInitParams copies the app ID,
 * key and orientation. A sub-channel number comes from application meta-data, local key-value
 * params are loaded once from an asset properties file, and setConfig stores the online UGConfig.
 * Most getters read the online config and return a fixed default while it is still null, and that
 * default differs per getter (some features count as on, others off). loadLocalParams needs
 * UGApplicationWrapper to have stored the application first, because parseSubChannel reads
 * meta-data through it.
 */
package com.game.sdk.app;

import android.content.Context;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ApkHelper;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.config.UGConfig;
import com.game.sdk.data.UInitParams;
import com.game.sdk.data.UParams;

import java.util.Map;

public class GlobalConfig {

	private static final String TAG = "XSDK";

	/**
	 * Created on the first getInstance call and then shared by every caller for the life of the
	 * process.
	 */
	private static GlobalConfig instance = null;

	/**
	 * 游戏应用ID
	 */
	private String appID;

	/**
	 * 游戏应用KEY
	 */
	private String appKey;

	/**
	 * 游戏屏幕方向
	 */
	private int orientation;

	/**
	 * 游戏所在的子渠道，默认0
	 */
	private Integer subChannelID = 0;

	/**
	 * SDK在线参数配置信息
	 */
	private UGConfig config;

	/**
	 * SDK本地参数配置信息
	 */
	private UParams localParams;

	private GlobalConfig() {
	}

	/**
	 * Builds the instance on first use and returns that same object on every later call.
	 */
	public static GlobalConfig getInstance() {
		if (instance == null) {
			instance = new GlobalConfig();
		}
		return instance;
	}
	
	/**
	 * Reads three values out of params, so params must not be null; a second call overwrites all
	 * three.
	 */
	public void setInitParams(UInitParams params){
		this.appID = params.getAppID();
		this.appKey = params.getAppKey();
		this.orientation = params.getOrientation();
	}

	public String getAppID(){
		return appID;
	}
	
	public String getAppKey(){
		return appKey;
	}
	
	public int getOrientation() {
		return orientation;
	}

	/**
	 * 方向值为2时表示横屏
	 */
	public boolean isOrientationLandscape() {
		return (this.orientation == 2);
	}
	
	public void setConfig(UGConfig config) {
		this.config = config;
	}

	/**
	 * 获取从配置文件XSDK_CHANNEL_ID中解析出的子渠道的值
	 */
	public int getSubChannel() {
		Log.d(TAG, "getSubChannel::curr client sub channel is " + subChannelID);
		// Maps a null field to 0 so callers always get a plain int.
		return (subChannelID == null ? 0 : subChannelID);
	}

	/**
	 * An empty or missing XSDK_CHANNEL_ID leaves the field unchanged; a non-numeric value such as
	 * "abc" makes Integer.valueOf throw, the exception is caught and printed, and the previous
	 * value stays.
	 */
	private void parseSubChannel() {
		String value = GUtils.getMetaData(
				UGApplicationWrapper.getCurrApplication(), "XSDK_CHANNEL_ID");
		if (!TextUtils.isEmpty(value)) {
			try {
				this.subChannelID = Integer.valueOf(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isOnlineReportOpen(){
		if(this.config == null){
			Log.d(TAG, "config is null");
			return false;
		}
		// Only a state of exactly 1 means open; 0, 2 or any other value counts as closed.
		if(this.config.getOnlineReportState() != 1){
			Log.w(TAG, "online report is closed");
			return false;
		}
		return true;
	}
	
	/**
	 * 返回游戏在线上报的周期间隔（秒）
	 */
	public int getOnlineReportIntervalSecs(){
		if(this.config == null){
			Log.d(TAG, "config is null");
			return 0;
		}
		if(this.config.getOnlineReportState() != 1){
			Log.w(TAG, "online report is closed");
			return 0;
		}
		// Intervals under one minute, including 0 or negatives, fall back to 5 minutes, so a
		// configured 0 gives 5 * 60 = 300 seconds and 10 gives 600; a closed report or missing
		// config returns 0.
		int intervalMin = (this.config.getOnlineReportIntervalMinutes() >= 1)
				? this.config.getOnlineReportIntervalMinutes() : 5;
		return intervalMin * 60;
	}

	public boolean isLoginNormalTypeOpen() {
		if (this.config == null) {
			Log.d(TAG, "config is null");
			// Unlike the report and bind checks, a missing config counts as open, so normal login
			// works before the online config arrives.
			return true;
		}
		if (this.config.getLoginNormalState() != 1) {
			Log.w(TAG, "normal login type is closed");
			return false;
		}
		return true;
	}

	public boolean isBindOpen() {
		if (this.config == null) {
			Log.d(TAG, "config is null");
			return false;
		}
		if (this.config.getBindState() != 1) {
			Log.w(TAG, "phone auto bind is closed");
			return false;
		}
		return true;
	}

	public boolean isIDCardOpen() {
		if (this.config == null) {
			Log.d(TAG, "config is null");
			return true;
		}
		// Only a state of 0 turns the check off; any other value, and a missing config, count as
		// on, unlike the other switches that need exactly 1.
		if (this.config.getRnState() == 0) {
			Log.w(TAG, "id card check is closed");
			return false;
		}
		return true;
	}

	/**
	 * Returns the raw state, defaulting to 1 without a config, which matches isIDCardOpen treating
	 * a missing config as on.
	 */
	public int getIDCardType() {
		if (this.config == null) {
			Log.d(TAG, "config is null");
			return 1;
		}

		return this.config.getRnState();
	}

	public boolean isShowIDCardAfterLogin() {
		// Gate on the master switch first; because isIDCardOpen returns true for a null config,
		// the null branch below is the one reached in that case.
		if (!isIDCardOpen()) {
			return false;
		}
		if (this.config == null) {
			Log.d(TAG, "config is null");
			return true;
		} else {
			return (this.config.getRnLoginState() == 1);
		}
	}

	public boolean isShowIDCardBeforePay() {
		if (!isIDCardOpen()) {
			return false;
		}
		if (this.config == null) {
			Log.d(TAG, "config is null");
			return true;
		} else {
			return (this.config.getRnPayState() == 1);
		}
	}

	public boolean isIDCardLimitOpen() {
		if (!isIDCardOpen()) {
			return false;
		}
		if (this.config == null) {
			Log.d(TAG, "config is null");
			return true;
		} else {
			return (this.config.getRnLimitState() == 1);
		}

	}

	public boolean isShowFloatingView() {
		if (this.config == null) {
			Log.d(TAG, "config is null");
			return true;
		}
		return (this.config.getShowFloatingView() == 1);
	}

	public boolean isSilentLogin() {
		if (this.config == null) {
			Log.d(TAG, "config is null");
			return false;
		}
		// Case-insensitive match, so "SILENT" also counts; a null login type gives false because
		// the literal is the receiver.
		return "silent".equalsIgnoreCase(this.config.getLoginType());
	}

	/**
	 * 是否开启虚拟货币消费
	 */
	public boolean isCoinSupport() {
		if (this.config == null) {
			Log.d(TAG, "config is null");
			return false;
		}
		return this.config.getCoinSupport() == 1;
	}

	public UGConfig.Version getVersion() {
		if (this.config == null) {
			// Callers must handle null until setConfig has stored a config.
			return null;
		}
		return this.config.getVersion();
	}

	/**
	 * 加载本地参数
	 */
	public void loadLocalParams(Context context) {
		// The sub-channel is re-read on every call, but local params load only once; later calls
		// with another context do not reload them.
		parseSubChannel();
		
		if(this.localParams == null){
			//从配置文件中读取本地数据
			Map<String, String> params = ApkHelper.getAssetPropConfig(context, "ug_dev.properties");
			this.localParams = new UParams(params);
		}
	}

	/**
	 * 获取本地配置信息
	 */
	public UParams getLocalConfigs() {
		// Null until loadLocalParams has run, which UGApplicationWrapper.onAttachBaseContext does.
		if(this.localParams == null){
			Log.e(TAG, "getLocalConfigs failed. localParams is null, maybe not set UGApplication");
			return null;
		}
		return this.localParams;
	}

	/**
	 * 根据key值获取本地配置的字符串value
	 */
	public String getLocalConfig(String key) {
		if(this.localParams == null){
			Log.e(TAG, "getLocalConfig failed. localParams is null, maybe not set UGApplication");
			return null;
		}
		return this.localParams.getString(key);
	}

	public String getUserCenterURL() {
		if (this.config == null) {
			return "";
		}
		String url = this.config.getUserCenterURL();
		// Null or empty yields "".
		if (TextUtils.isEmpty(url)) {
			return "";
		} else {
			// Trims spaces, then strips every trailing slash, so " a/b// " becomes "a/b".
			url = url.trim();
			while (url.endsWith("/")) {
				url = url.substring(0, url.length() - 1);
			}
			return url;
		}
	}

	public String getKefuQQ() {
		if (this.config == null) {
			return "";
		}
		// Returned exactly as stored, without the trimming getUserCenterURL applies.
		return this.config.getKefuQQ();
	}

	public String getUserProtocolURL() {
		if (this.config == null) {
			return "";
		}
		return this.config.getUserProtocolURL();
	}

	public String getPrivacyProtocolURL() {
		if (this.config == null) {
			return "";
		}
		return this.config.getPrivacyProtocolURL();
	}

	/**
	 * The login-type switches from here on need a state of exactly 1 and count as closed while no
	 * config is set.
	 */
	public boolean isWxLoginOpen() {
		if (this.config == null) {
			return false;
		}
		return this.config.getWxLoginState() == 1;
	}

	public String getWxAppID() {
		if (this.config == null) {
			return "";
		}
		return this.config.getWxAppID();
	}

	public boolean isTapLoginOpen() {
		if (this.config == null) {
			return false;
		}
		return this.config.getTapLoginState() == 1;
	}

	public String getTapClientID() {
		if (this.config == null) {
			return "";
		}
		return this.config.getTapClientID();
	}

	public String getTapClientToken() {
		if (this.config == null) {
			return "";
		}
		return this.config.getTapClientToken();
	}

	public String getTapServerURL() {
		if (this.config == null) {
			return "";
		}
		return this.config.getTapServerURL();
	}

	public boolean isOneLoginOpen() {
		if (this.config == null) {
			return false;
		}
		return this.config.getOneLoginState() == 1;
	}
	
	public String getOneLoginSecret() {
		if (this.config == null) {
			return "";
		}
		return this.config.getOneLoginSecret();
	}

	public boolean isQQLoginOpen() {
		if (this.config == null) {
			return false;
		}
		return this.config.getQqLoginState() == 1;
	}

	public String getQQAppID() {
		if (this.config == null) {
			return "";
		}
		return this.config.getQqAppID();
	}
	
	public boolean isSmsLoginOpen() {
		if (this.config == null) {
			return false;
		}
		return this.config.getSmsLoginState() == 1;
	}

	public boolean isAutoRegOpen() {
		if (this.config == null) {
			return false;
		}
		return this.config.getAutoRegState() == 1;
	}
	
	public int getLoginEntryType() {
		if (this.config == null) {
			// Entry type 1 is used until a config is set.
			return 1;
		}
		return this.config.getLoginEntryType();
	}

	public boolean isSandboxPay() {
		if (this.config == null) {
			return false;
		}
		// Sandbox payment is off unless the config sets exactly 1.
		return this.config.getSandboxPay() == 1;
	}
}
