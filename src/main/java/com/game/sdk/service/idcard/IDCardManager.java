/*
 * Launches the ID card activity, keeps the caller's listener, and relays the verification result
 * back to it. After a successful verification, adults are forwarded at once; minors see an
 * age-based tip first, and in the limit state clicking that tip exits the process. Each
 * startIDCardActivity call replaces the single stored listener.
 */
package com.game.sdk.service.idcard;

import android.app.Activity;
import android.content.Intent;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.activities.IDCardActivity;
import com.game.sdk.ui.activities.dialog.RealNameTipDialog;

public class IDCardManager {

	private IIDCardListener listener;
	private static IDCardManager instance = null;

	private IDCardManager() {

	}

	public static IDCardManager getInstance() {
		if (instance == null) {
			instance = new IDCardManager();
		}
		return instance;
	}

	/**
	 * The listener is kept on the singleton so later callbacks can reach it after the activity
	 * finishes.
	 */
	public void startIDCardActivity(Activity context, IIDCardListener listener) {
		this.listener = listener;
		Intent intent = new Intent(context, IDCardActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Age bands for the tip: 16–17 gets the over-16 text, 8–15 the over-8 text, and under 8 the
	 * below-8 text.
	 */
	public void onIDCardVerifySuccess(final boolean limitState) {
		UUser user = LoginManager.getInstance().getCurrLoginUser();
		if (user.getAge() >= 18) { // 说明账号实名，成年
			if (listener != null) {
				listener.onIDCardVerifySuccess(LoginManager.getInstance().getCurrLoginUser());
			}
			return;
		}

		String tip = "";
		if (limitState) {
			// 处于限制状态，不允许进入游戏
			tip = ResourceUtils.getString(LoginManager.getInstance().getContext(),
					"R.string.ug_rn_tip_limit_after_realname");
		} else {
			if (user.getAge() >= 16) {
				tip = ResourceUtils.getString(LoginManager.getInstance().getContext(),
						"R.string.ug_rn_tip_over_16");
			} else if (user.getAge() >= 8) {
				tip = ResourceUtils.getString(LoginManager.getInstance().getContext(),
						"R.string.ug_rn_tip_over_8");
			} else {
				tip = ResourceUtils.getString(LoginManager.getInstance().getContext(),
						"R.string.ug_rn_tip_below_8");
			}

		}

		// The dialog is closable only when not limited; when limited, clicking it finishes the
		// activity and ends the process.
		RealNameTipDialog.showDialog(LoginManager.getInstance().getContext(), tip, !limitState,
				new RealNameTipDialog.IRealNameTipClickListener() {
					@Override
					public void onClicked() {
						if (limitState) {
							LoginManager.getInstance().getContext().finish();
							System.exit(0);
						} else {
							if (listener != null) {
								listener.onIDCardVerifySuccess(LoginManager.getInstance().getCurrLoginUser());
							}
						}
					}
				});
	}

	/**
	 * 实名认证被取消
	 */
	public void onIDCardVerifyCancel() {
		// The listener is null until startIDCardActivity has been called.
		if (listener != null) {
			listener.onIDCardVerifyCanceled(LoginManager.getInstance().getCurrLoginUser());
		}
	}
}
