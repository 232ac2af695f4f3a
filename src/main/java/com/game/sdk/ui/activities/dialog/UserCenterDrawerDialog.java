/*
 * Hosts the web-based user center in an animated drawer dialog and carries out the page's requests
 * natively. onCreate() picks the landscape or portrait layout, registers a handler on the
 * UserCenterHelper singleton, then moves the helper's shared WebView into this layout and loads a
 * URL built from the logged-in user and GlobalConfig. Handler callbacks cover payment, logout,
 * account binding, floating-view toggling and saved-account cleanup; those that touch UI switch to
 * the UI thread, and several close the drawer first. Logout requests carry the session epoch
 * captured when the drawer was constructed. On dismiss the WebView is detached and the closed
 * listener is called.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.AgeUtils;
import com.game.sdk.common.utils.ApkHelper;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.SDKManager;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.login.qq.IQQLoginListener;
import com.game.sdk.service.login.qq.QQBindPlugin;
import com.game.sdk.service.login.taptap.ITapLoginListener;
import com.game.sdk.service.login.taptap.TapBindPlugin;
import com.game.sdk.service.login.weixin.IWXLoginListener;
import com.game.sdk.service.login.weixin.WXBindPlugin;
import com.game.sdk.service.pay.IPlatformPayListener;
import com.game.sdk.service.pay.alipay.AliPayPlugin;
import com.game.sdk.service.pay.mihua.MiHuaPayPlugin;
import com.game.sdk.service.pay.qrcode.QRCodePayPlugin;
import com.game.sdk.service.pay.weixin.WXPayPlugin;
import com.game.sdk.store.AccountStore;
import com.game.sdk.store.UserStore;
import com.game.sdk.ui.utils.UserCenterHelper;
import com.game.sdk.ui.widgets.AnimPopUpDialogBase;
import com.game.sdk.utils.DeviceUtils;

import java.net.URLEncoder;

public class UserCenterDrawerDialog extends AnimPopUpDialogBase {

	/**
	 * Set in onCreate() and appended to the user-center URL, so loadUserCenter() must run after
	 * the layout choice.
	 */
	private String orientation;

	private Activity context;

	/**
	 * Taken from LoginManager at construction and passed to SDKManager.onLogout, so logouts
	 * triggered here carry the session that was current when the drawer opened.
	 */
	private final long ownerSessionEpoch;

	/**
	 * Shared instance from UserCenterHelper; this dialog only borrows it and detaches it in
	 * onDismiss().
	 */
	private WebView webview;

	private IUserCenterClosedListener closedListener;

	public interface IUserCenterClosedListener {
		void onClosed();
	}

	/**
	 * The context must be an Activity; the cast throws ClassCastException otherwise.
	 */
	public UserCenterDrawerDialog(Context context) {
		super(context);

		this.context = (Activity) context;
		ownerSessionEpoch = LoginManager.getInstance().getSessionEpoch();
	}


	public void setClosedListener(IUserCenterClosedListener closedListener) {
		this.closedListener = closedListener;
	}

	/**
	 * Pay callbacks may arrive off the UI thread, so every branch posts its tip through
	 * runOnUiThread; only success also notifies the page.
	 */
	private IPlatformPayListener payListener = new IPlatformPayListener() {
		@Override
		public void onPaySuccess() {
			Log.d("XSDK", "pay from user center success");

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ResourceUtils.showTipStr(context, "支付成功");

					// The JavaScript call is queued on the WebView's own message queue rather than
					// run inline.
					webview.post(new Runnable() {
						@Override
						public void run() {
							webview.loadUrl("javascript:onPlatformPaySuccess();");
						}
					});
				}
			});


		}

		@Override
		public void onPayFailed(String msg) {
			Log.d("XSDK", "pay from user center failed:" + msg);

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ResourceUtils.showTipStr(context, "支付失败");
				}
			});

		}

		@Override
		public void onPayCanceled() {
			Log.d("XSDK", "pay from user center cancel");

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ResourceUtils.showTipStr(context, "支付取消");
				}
			});

		}
	};

	/**
	 * A "mihua" provider, in any case, overrides the plugin for types 1, 7, 3 and 6 and closes the
	 * drawer first. Example: type 7 with "MiHua" goes to MiHuaPayPlugin, type 6 with an empty
	 * provider goes to WXPayPlugin, and a type not listed, such as 2, does nothing and no callback
	 * fires.
	 */
	private void payFromUserCenter(int payType, String orderID, String payData, String payProvider) {

		// 1, 7: Alipay; 3, 6: WeChat; 8: QR code
		switch (payType) {
			case 1:
			case 7:
				if("mihua".equalsIgnoreCase(payProvider)){
					close();
					MiHuaPayPlugin.getInstance().pay(context,true,orderID,payData,payListener);
					break;
				}

				AliPayPlugin.getInstance().pay(context, payType, true, orderID, payData, payListener);
				break;

			case 3:
			case 6:
				if("mihua".equalsIgnoreCase(payProvider)){
					close();
					MiHuaPayPlugin.getInstance().pay(context,true,orderID,payData,payListener);
					break;
				}
				WXPayPlugin.getInstance().pay(context, payType, true, orderID, payData, payListener);
				break;

			case 8:
				QRCodePayPlugin.getInstance().pay(context,true,orderID,payData,payListener);
				break;
		}
	}

	@Override
	protected void onCreate() {

		String layoutName;
		if (GlobalConfig.getInstance().isOrientationLandscape()) {
			// The inherited direction field is set to left or bottom alongside the layout choice.
			direction = "left";
			orientation = "landscape";
			layoutName = "R.layout.ug_drawer_landscape_view";
		} else {
			direction = "bottom";
			orientation = "portrait";
			layoutName = "R.layout.ug_drawer_portrait_view";
		}
		setContentView(ResourceUtils.getResourceID(getContext(), layoutName));

		// The close area is optional in the layout; if it is absent, only the handler callbacks
		// close the drawer.
		LinearLayout closeDrawer = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(getContext(), "R.id.ug_close_drawer"));
		if (closeDrawer != null) {
			closeDrawer.setClickable(true);
			closeDrawer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					close();

				}
			});
		}

		// Registers this dialog's handler on the shared helper; each callback uses this dialog's
		// activity and session epoch.
		UserCenterHelper.getInstance().setHandler(new UserCenterHelper.IUserCenterHandler() {

			@Override
			public void showWebView(final String title, final String url) {
				// Both title and URL must be non-empty; otherwise the request is only logged and
				// the drawer stays open.
				if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							close();
							ProtocolWebDialog.showDialog(context, title, url);
						}
					});

				} else {
					Log.w("XSDK", "showWebView failed. title or url is empty. title:" + title + ";url:" + url);
				}
			}


			@Override
			public void pay(final int cfgPayType, final String orderID, final String payData,final String payProvider) {
				// Payment starts on the UI thread; the drawer stays open unless the mihua branch
				// closes it.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						payFromUserCenter(cfgPayType, orderID, payData,payProvider);
					}
				});
			}

			@Override
			public void switchAutoLogin(boolean autoLogin) {
				// Runs on the calling thread without closing the drawer.
				SDKManager.getInstance().switchAutoLogin(autoLogin);

			}

			@Override
			public void switchAccount() {

				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						close();
						SDKManager.getInstance().onLogout(ownerSessionEpoch);

					}
				});
			}

			@Override
			public void switchFloatView(final boolean isHide) {

				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						close();
						// The user's hide flag is updated only when someone is logged in, but the
						// floating view is hidden or shown regardless.
						if (LoginManager.getInstance().getCurrLoginUser() != null) {
							LoginManager.getInstance().getCurrLoginUser().setHideFloatingView(isHide);
						}
						if (isHide) {
							LoginManager.getInstance().hideFloatingView();
						} else {
							LoginManager.getInstance().showFloatingView(context);
						}
					}
				});
			}

			@Override
			public void onIDCardVerifySuccess(String idCardNumber) {
				UUser currUser = LoginManager.getInstance().getCurrLoginUser();
				if (currUser != null) {
					currUser.setNeedRealName(0);
					currUser.setAge(AgeUtils.getAgeByIDNumber(idCardNumber));
				}
			}

			@Override
			public void onPasswordChanged() {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						close();
						SDKManager.getInstance().onLogout(ownerSessionEpoch);
					}
				});
			}

			@Override
			public void bindSocialAccount(final String socialType, final String uid) {

				Log.d("XSDK", "bindSocialAccount called. socialType:" + socialType);

				// Both values must be non-empty and the uid must equal the logged-in user's uid;
				// otherwise the request is dropped before the drawer is closed.
				if (TextUtils.isEmpty(socialType) || TextUtils.isEmpty(uid)) {
					Log.w("XSDK", "bindSocialAccount failed. socialType or uid is empty. socialType:" + socialType + ";uid:" + uid);
					return;
				}

				//校验是否是当前账号
				UUser currUser = LoginManager.getInstance().getCurrLoginUser();
				if (currUser == null || !uid.equals(currUser.getUid())) {
					Log.e("XSDK", "bindSocialAccount failed. uid from user center is not matched with native");
					return;
				}

				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						close();

						// Matching is case-insensitive; "apple" only shows a tip, and any unknown
						// type closes the drawer with no further action.
						if ("wx".equalsIgnoreCase(socialType)) {
							WXBindPlugin.getInstance().bind(context, uid, new IWXLoginListener() {
								@Override
								public void onWXLoginSuccess(UUser user) {
									Log.d("XSDK", "wx bind success.");

									ResourceUtils.showTipStr(context, "绑定成功");

								}

								@Override
								public void onWXLoginFailed(String msg) {
									Log.d("XSDK", "wx bind failed." + msg);
									ResourceUtils.showTipStr(context, msg);
								}

								@Override
								public void onWXLoginCanceled() {
									Log.d("XSDK", "wx bind canceled.");
									ResourceUtils.showTipStr(context, "绑定取消");
								}
							});

						} else if ("qq".equalsIgnoreCase(socialType)) {
							QQBindPlugin.getInstance().bind(context, uid, new IQQLoginListener() {
								@Override
								public void onQQLoginSuccess(UUser user) {
									Log.d("XSDK", "qq bind success.");

									ResourceUtils.showTipStr(context, "绑定成功");
								}

								@Override
								public void onQQLoginFailed(String msg) {
									Log.d("XSDK", "qq bind failed." + msg);
									ResourceUtils.showTipStr(context, msg);
								}

								@Override
								public void onQQLoginCanceled() {
									Log.d("XSDK", "qq bind canceled.");
									ResourceUtils.showTipStr(context, "绑定取消");
								}
							});
						} else if ("tap".equalsIgnoreCase(socialType)) {
							TapBindPlugin.getInstance().bind(context, uid, new ITapLoginListener() {
								@Override
								public void onTapLoginSuccess(UUser user) {
									Log.d("XSDK", "wx bind success.");
									ResourceUtils.showTipStr(context, "绑定成功");
								}

								@Override
								public void onTapLoginFailed(String msg) {
									Log.d("XSDK", "wx bind failed." + msg);
									ResourceUtils.showTipStr(context, msg);
								}

								@Override
								public void onTapLoginCanceled() {
									Log.d("XSDK", "wx bind canceled.");
									ResourceUtils.showTipStr(context, "绑定取消");
								}

							});
						} else if ("apple".equalsIgnoreCase(socialType)) {
							ResourceUtils.showTip(context, "当前设备不支持，请在iOS设备中操作");
						}

					}
				});
			}

			@Override
			public void onSocialAccountUnBind(String socialType, String uid, String loginName) {
				Log.d("XSDK", "social account unbind from user center. socialType:" + socialType + "; uid:" + uid);

				// The saved account is removed first. Auto-login is switched off only when both
				// the name and the uid match the current user; the name goes through string
				// concatenation, so a null name compares as "null".
				AccountStore.getInstance().removeAccountByUidAndName(loginName, uid);

				UUser currLoginUser = LoginManager.getInstance().getCurrLoginUser();
				if (currLoginUser != null
						&& loginName.equals(currLoginUser.getName() + "")
						&& currLoginUser.getUid().equals(uid)) {
					UserStore.getInstance().saveAutoLoginState(false);
				}
			}

			@Override
			public void onPhoneUnbind(String phone) {
				// An empty phone is ignored; otherwise the saved account under that phone is
				// removed, and auto-login is disabled if it is the current user's login name.
				if (!TextUtils.isEmpty(phone)) {

					AccountStore.getInstance().removeAccountByName(phone);

					UUser currLoginUser = LoginManager.getInstance().getCurrLoginUser();

					if (currLoginUser != null && phone.equals(currLoginUser.getLoginName())) {
						UserStore.getInstance().saveAutoLoginState(false);
					}
				}
			}

		});

		webview = UserCenterHelper.getInstance().getWebView(getContext());

		if (webview != null) {
			// A view that still has a parent cannot be added to another, so the shared WebView is
			// detached from any earlier container before being inserted.
			ResourceUtils.removeSelfFromParent(webview);

			LinearLayout webWrapper = (LinearLayout) findViewById(ResourceUtils.getResourceID(getContext(), "R.id.ug_webview_wrapper"));
			webWrapper.addView(webview);

			loadUserCenter();
		}
	}

	/**
	 * Builds the query string by plain concatenation, URL-encoding only the app name. For example,
	 * auto-login on in landscape yields "&autoLogin=1" and "&orientation=landscape", and loginName
	 * is always sent empty. Any exception while building, including when no user is logged in, is
	 * printed and the page is left unloaded.
	 */
	private void loadUserCenter() {

		UUser currUser = LoginManager.getInstance().getCurrLoginUser();
		String appName = ApkHelper.getAppName(getContext());

		boolean autoLogin = UserStore.getInstance().getAutoLoginState();
		try {
			appName = URLEncoder.encode(appName, "UTF-8");

			String url = GlobalConfig.getInstance().getUserCenterURL() + "?enterType=usercenter&platform=android" +
					"&autoLogin=" + (autoLogin ? "1" : "0") + "&appName=" + appName
					+ "&simulatorEnv=" + (DeviceUtils.isEmulator(UGApplicationWrapper.getCurrApplication()) ? "true" : "false");
			url += "&orientation=" + orientation;
			url += "&uid=" + currUser.getUid() + "&token=" + currUser.getToken() + "&appID=" + GlobalConfig.getInstance().getAppID()
					+ "&appKey=" + GlobalConfig.getInstance().getAppKey() + "&channelID=" + GlobalConfig.getInstance().getSubChannel()
					+ "&loginName=&deviceID=" + DeviceUtils.getDeviceID(context) + "&kefuQQ=" + GlobalConfig.getInstance().getKefuQQ()
					+ "&coinSupport=" + (GlobalConfig.getInstance().isCoinSupport() ? "1" : "0");

			Log.d("XSDK", "user center url:" + url);
			webview.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDismiss() {
		ResourceUtils.removeSelfFromParent(webview);

		if (closedListener != null) {
			closedListener.onClosed();
		}

	}

	/**
	 * Handler callbacks call this to dismiss the drawer; any exception thrown by dismiss() is
	 * printed instead of propagated.
	 */
	public void close() {
		try {
			dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
