/*
 * Enforces online-time and payment limits for users under 18 when the ID card limit is switched on
 * in the global config. checkAgeLimit stores the user and activity, stops any running clock, and
 * either passes at once or queries the server's limit info. A tip dialog then decides entry, and
 * on entry a local timer counts the remaining seconds down once a minute. When the count reaches
 * zero, the limit state is set and a blocking tip is shown. checkAgeLimitBeforePay relies on the
 * user and activity stored by an earlier checkAgeLimit call, queries again and applies age-banded
 * price caps.
 */
package com.game.sdk.service.idcard;

import android.app.Activity;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserAgeLimitApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UAgeLimitInfo;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UUser;
import com.game.sdk.ui.activities.dialog.RealNameTipDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class AgeLimitManager {

	private static final int STATE_STARTING = 0;
	private static final int STATE_STARTED = 1;
	private static final int STATE_STOPPED = 2;
	private static final int STATE_LIMITED = 3;

	/**
	 * Serves both as the timer period (60 * 1000 ms) and as the seconds taken from leftLimitTime
	 * per tick, so the local count stays in seconds.
	 */
	private static final int LOCAL_CHECK_INTERVAL_SECS = 60;

	private static AgeLimitManager instance = null;

	private volatile UUser user;
	/**
	 * Replaced by a fresh counter on each successful query in doCheckAgeLimit; the timer thread
	 * decrements it.
	 */
	private AtomicLong leftLimitTime;
	private volatile UAgeLimitInfo limitInfo;

	private Activity context;

	/**
	 * Set to null by stopLeftTimeClock and recreated by startLeftTimeClock, because a cancelled
	 * Timer cannot schedule new tasks.
	 */
	private volatile Timer timer = new Timer();

	private AgeLimitManager() {

	}

	/**
	 * Lazily creates the single shared instance on the first call.
	 */
	public static AgeLimitManager getInstance() {
		if (instance == null) {
			instance = new AgeLimitManager();
		}
		return instance;
	}

	/**
	 * If any argument is null, returns without ever calling the listener.
	 */
	public void checkAgeLimit(Activity activity, UUser user, IAgeLimitCheckListener limitCheckListener) {
		if (activity == null || user == null || limitCheckListener == null) {
			return;
		}
		this.user = user;
		this.context = activity;
		// The clock of the user before must not count down against this one.
		stopLeftTimeClock();
		if (!GlobalConfig.getInstance().isIDCardLimitOpen()) {
			Log.w("XSDK", "id card limit is not open. just ignore");
			limitCheckListener.onCheckResult(true);
			return;
		}
		// Users aged 18 or over pass with no server query and no clock.
		if (this.user.getAge() >= 18) {
			Log.w("XSDK", "the user now is over 18. don't apply age limit");
			limitCheckListener.onCheckResult(true);
			return;
		}

		doCheckAgeLimit(limitCheckListener);
	}

	private void doCheckAgeLimit(final IAgeLimitCheckListener limitCheckListener) {
		// Server callbacks switch to the activity's UI thread before touching dialogs or the
		// caller's listener.
		UserAgeLimitApi.queryLimitInfo(user.getUid(), new IApiListener<UAgeLimitInfo>() {
			@Override
			public void onSuccess(UAgeLimitInfo data) {
				limitInfo = data;
				leftLimitTime = new AtomicLong(data.getLimitLeftTimeSecs());
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						checkOnlineLimitTip(new ITipCloseListener() {
							@Override
							public void onClose(boolean canEnter) {
								if (canEnter) {
									limitCheckListener.onCheckResult(true);
									// The countdown starts only after the user dismisses the rule
									// tip with entry allowed.
									startLeftTimeClock();
								} else {
									limitCheckListener.onCheckResult(false);
								}
							}
						});
					}
				});
			}

			@Override
			public void onFailed(int code, String msg) {
				Log.e("XSDK", "AgeLimitManager doStartGame failed. code:" + code + ";msg:" + msg);
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						limitCheckListener.onCheckResult(false);
						// The caller is told false first; the tip is not closable, so clicking it
						// exits the process.
						showOnlineTip(ResourceUtils.getString(context, "R.string.ug_rn_tip_rule"), false, false, null);
					}
				});
			}
		});
	}

	/**
	 * In the limit state, onClose(false) fires immediately, without waiting for a click, while the
	 * blocking tip stays up. Otherwise users under 18 get a closable rule tip whose click reports
	 * true, and older users get onClose(true) at once.
	 */
	private boolean checkOnlineLimitTip(ITipCloseListener closeListener) {
		if (limitInfo.isLimitState()) {
			Log.d("XSDK", "online rule. curr time is in age limit. can not game.");
			showOnlineTip(ResourceUtils.getString(context, "R.string.ug_rn_tip_limit_after_realname"), false, false,
					null);

			if (closeListener != null) {
				closeListener.onClose(false);
			}
			return false;
		} else {
			if (user.getAge() < 18) {
				// 提示未成年在线时间及充值规则
				showOnlineTip(
						ResourceUtils.getString(context, "R.string.ug_rn_tip_rule"), true, true, closeListener);
			} else {
				if (closeListener != null) {
					closeListener.onClose(true);
				}
			}
			return true;
		}
	}

	/**
	 * Depends on user and context set by checkAgeLimit; adults skip the server query.
	 */
	public void checkAgeLimitBeforePay(final UOrder payOrder, final IPayCheckListener listener) {
		if (!GlobalConfig.getInstance().isIDCardLimitOpen()) {
			Log.w("XSDK", "id card limit is not open. just ignore");
			listener.onCheckResult(true);
			return;
		}

		if (user.getAge() >= 18) {
			Log.d("XSDK", "the user now is over 18. just ignore age limit");

			// 成年用户沙盒支付提示
			if (GlobalConfig.getInstance().isSandboxPay()) {
				// The sandbox tip's own result is ignored, so an adult always passes once it is
				// clicked.
				showPayTip(ResourceUtils.getString(context, "R.string.ug_rn_tip_for_sandbox"), true, new IPayCheckListener() {
					@Override
					public void onCheckResult(boolean pass) {
						listener.onCheckResult(true);
					}
				});
			} else {
				listener.onCheckResult(true);
			}
			return;
		}

		// A fresh query is made so the monthly total includes payments made since entry.
		UserAgeLimitApi.queryLimitInfo(user.getUid(), new IApiListener<UAgeLimitInfo>() {
			@Override
			public void onSuccess(final UAgeLimitInfo data) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						checkPayTip(data, payOrder, new IPayCheckListener() {
							@Override
							public void onCheckResult(boolean pass) {
								listener.onCheckResult(pass);
							}
						});
					}
				});
			}

			@Override
			public void onFailed(int code, String msg) {
				Log.e("XSDK", "AgeLimitManager checkAgeLimitBeforePay failed. code:" + code + ";msg:" + msg);
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onCheckResult(false);
					}
				});
			}
		});
	}

	private void checkPayTip(final UAgeLimitInfo data, final UOrder payOrder, final IPayCheckListener listener) {
		if (user.getAge() < 8) {
			// 8岁以下用户，不能充值
			Log.d("XSDK", "pay rule. age < 8 . can not pay.");
			showPayTip(
					ResourceUtils.getString(context, "R.string.ug_rn_tip_rule4"), false, null);
			// On refusal the listener is answered at once; the tip carries a null listener, so its
			// click reports nothing further.
			listener.onCheckResult(false);
		} else if (user.getAge() < 16) {
			// 告知单笔及月累计充值限额规则后，在限额内允许该用户继续支付

			Log.d("XSDK", "pay rule. age < 16 . check pay.");
			// Example: age 12, price 3000, month total 18000 gives 21000 > 20000, so the
			// over-limit tip is shown and the result is false.
			if (payOrder.getPrice() <= 5000
					&& data.getMonthTotalPay() + payOrder.getPrice() <= 20000L) {
				showPayTip(ResourceUtils.getString(context, "R.string.ug_rn_tip_rule5"), true,
						new IPayCheckListener() {
							@Override
							public void onCheckResult(boolean pass) {
								listener.onCheckResult(pass);
							}
						});
			} else {
				showPayTip(ResourceUtils.getString(context, "R.string.ug_rn_tip_rule5_over"), false, null);
				listener.onCheckResult(false);
			}
		} else if (user.getAge() < 18) {
			// 用户年龄达到16周岁、小于18周岁，告知充值规则后，在限额内允许该用户继续支付
			Log.d("XSDK", "pay rule. age < 18 . check pay.");
			// Example: age 17, price 10000, month total 30000 gives exactly 40000, which still
			// passes.
			if (payOrder.getPrice() <= 10000
					&& data.getMonthTotalPay() + payOrder.getPrice() <= 40000L) {
				showPayTip(ResourceUtils.getString(context, "R.string.ug_rn_tip_rule6"), true,
						new IPayCheckListener() {
							@Override
							public void onCheckResult(boolean pass) {
								listener.onCheckResult(pass);
							}
						});
			} else {
				showPayTip(ResourceUtils.getString(context, "R.string.ug_rn_tip_rule6_over"), false, null);
				listener.onCheckResult(false);
			}
		}

	}

	/**
	 * A non-closable tip finishes the activity and ends the process on click; a closable one
	 * passes canEnter to closeListener.
	 */
	private void showOnlineTip(String content, final boolean canClose, final boolean canEnter,
			final ITipCloseListener closeListener) {
		RealNameTipDialog.showDialog(context, content, canClose, new RealNameTipDialog.IRealNameTipClickListener() {
			@Override
			public void onClicked() {
				if (!canClose) {
					context.finish();
					System.exit(0);
				} else {
					if (closeListener != null) {
						closeListener.onClose(canEnter);
					}
				}
			}
		});
	}

	private void showPayTip(String content, final boolean canPay, final IPayCheckListener listener) {
		// Pay tips are always closable, and the click reports the canPay chosen by the caller.
		RealNameTipDialog.showDialog(context, content, true, new RealNameTipDialog.IRealNameTipClickListener() {
			@Override
			public void onClicked() {
				if (listener != null) {
					listener.onCheckResult(canPay);
				}
			}
		});
	}

	/**
	 * 停止计时
	 */
	private void stopLeftTimeClock() {
		Log.d("XSDK", "begin stop local timer.");
		// A null timer marks that no clock is running; exceptions from cancel or purge are only
		// printed.
		if (timer != null) {
			try {
				timer.cancel();
				timer.purge();
				timer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 每分钟在本地扣减剩余在线时长
	 */
	private void startLeftTimeClock() {
		// Stopping first ensures that only one timer is ticking against leftLimitTime.
		stopLeftTimeClock();
		Log.d("XSDK", "begin start local timer to check online left time.");
		try {
			timer = new Timer();
			// The first tick comes one interval after scheduling, then one every 60000 ms.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					updateLeftTime();
				}
			}, LOCAL_CHECK_INTERVAL_SECS * 1000, LOCAL_CHECK_INTERVAL_SECS * 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateLeftTime() {
		// Example: with 300 seconds left, the fifth tick brings the count to 0 and triggers the
		// limit.
		leftLimitTime.addAndGet(-LOCAL_CHECK_INTERVAL_SECS);
		Log.d("XSDK", "update local time. curr left time to next hour:" + leftLimitTime.get());
		if (leftLimitTime.get() <= 0) {
			// Setting the limit state routes checkOnlineLimitTip into its blocking branch, which
			// calls onClose(false) at once, so the clock stops on this same pass.
			limitInfo.setLimitState(true);
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkOnlineLimitTip(new ITipCloseListener() {
						@Override
						public void onClose(boolean canEnter) {
							if (!canEnter) {
								stopLeftTimeClock();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Reports whether the user may enter the game.
	 */
	public interface IAgeLimitCheckListener {
		void onCheckResult(boolean canGame);
	}

	/**
	 * Reports whether the pending order may be paid.
	 */
	public interface IPayCheckListener {
		void onCheckResult(boolean canPay);
	}

	/**
	 * Receives whether entry is allowed when a tip closes.
	 */
	public interface ITipCloseListener {
		void onClose(boolean canEnter);
	}

}
