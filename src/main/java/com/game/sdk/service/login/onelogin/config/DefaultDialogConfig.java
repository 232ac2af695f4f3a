/*
 * Sets up the one-login auth page as a centered dialog. configAuthPage first installs a click
 * listener that only logs the page's event codes. It then clears views and XML registered on the
 * helper earlier, so reapplying the config does not stack them. Last, it picks the orientation
 * from isLandscape, updates the screen size and builds an AuthUIConfig from SDK resources and the
 * protocol URLs in GlobalConfig.
 */
package com.game.sdk.service.login.onelogin.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.utils.ResourceUtils;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultDialogConfig extends BaseUIConfig {

    /**
     * These messages go through android.util.Log, so Log.logEnable, which AliYunOneLogin uses,
     * does not turn them off.
     */
    private final String TAG = "XSDK";

    /**
     * BaseUIConfig stores the arguments as mContext, isLandscape and mAuthHelper, which
     * configAuthPage reads.
     */
    public DefaultDialogConfig(Activity activity, boolean isLandscape, PhoneNumberAuthHelper authHelper) {
        super(activity, isLandscape, authHelper);
    }


    @Override
    public void configAuthPage() {
        // This listener never closes the page or calls IOneLoginListener; code 700001 is handled
        // separately in AliYunOneLogin.onTokenFailed.
        mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                JSONObject jsonObject;
                // An empty payload gives null; malformed JSON such as "{bad" gives an empty
                // object, so optBoolean returns false and optString returns "".
                try {
                    if (!TextUtils.isEmpty(jsonObj)) {
                        jsonObject = new JSONObject(jsonObj);
                    } else {
                        jsonObject = null;
                    }
                } catch (JSONException jsonException) {
                    jsonObject = new JSONObject();
                }
                switch (code) {
                    case "700000":
                        Log.e(TAG, "点击了授权页默认返回按钮");
                        break;
                    case "700001":
                        Log.e(TAG, "点击了授权页默认切换其他登录方式");
                        break;
                    case "700003":
                        Log.e(TAG, "checkbox状态变为" + jsonObject.optBoolean("isChecked"));
                        break;
                    case "700004":
                        String name = jsonObject.optString("name");
                        String url = jsonObject.optString("url");
                        Log.e(TAG, "点击协议，name: " + name + ", url: " + url);
                        break;
                    case "700010":
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
                        break;
                    case "700011":
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
                        break;
                    default:
                        break;
                }
            }
        });

        // Removed before the new config is applied, so registrations from an earlier config are
        // not kept.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        mAuthHelper.removePrivacyAuthRegisterViewConfig();
        mAuthHelper.removePrivacyRegisterXmlConfig();

        // Portrait uses the sensor variant, which allows either portrait direction; landscape is
        // fixed.
        int orientation = isLandscape ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        // Gets the same orientation value that setScreenOrientation receives below.
        updateScreenSize(orientation);
        // The vertical offsets stack inside a 310-high, 320-wide dialog: logo 0 to 60, number at
        // 70, button 110 to 150, switch link at 165, privacy line at 210. The privacy box starts
        // unchecked, and its items are joined by the three connector strings, with the operator
        // item at index 2. Protocol links use the action and package name set here. Tapping the
        // mask outside the dialog does not close it.
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setStatusBarHidden(true)
                .setNavHidden(true)
                .setNavReturnHidden(true)
                .setDialogBottom(false)
                .setAuthPageActIn("ug_push_in_left", "ug_push_out_left")
                .setAuthPageActOut("ug_push_in_left", "ug_push_out_left")
                .setLoadingImgDrawable(ResourceUtils.getDrawable(mContext, "R.drawable.ug_progress_round"))
                .setHiddenLoading(true)
                .setNavColor(Color.TRANSPARENT)
                .setWebNavColor(ResourceUtils.getColor(mContext, "R.color.ug_primary_text"))
                .setLogoOffsetY(0)
                .setLogoWidth(60)
                .setLogoHeight(60)
                .setLogoImgDrawable(ResourceUtils.getDrawable(mContext, "R.drawable.ug_common_logo"))
                .setNumFieldOffsetY(70)
                .setNumberSizeDp(22)
                .setLogBtnText(ResourceUtils.getString(mContext, "R.string.ug_one_login_title"))
                .setLogBtnWidth(280)
                .setLogBtnMarginLeftAndRight(20)
                .setLogBtnHeight(40)
                .setLogBtnTextSizeDp(14)
                .setLogBtnBackgroundDrawable(ResourceUtils.getDrawable(mContext, "R.drawable.ug_corner_button"))
                .setLogBtnOffsetY(110)
                .setSloganHidden(true)
                .setSwitchAccHidden(false)
                .setSwitchOffsetY(165)
                .setSwitchAccText(ResourceUtils.getString(mContext, "R.string.ug_one_login_goto_other"))
                .setSwitchAccTextSizeDp(14)
                .setPrivacyOffsetY(210)
                .setPrivacyBefore(ResourceUtils.getString(mContext, "R.string.ug_protocol_tip_for_one_login"))
                .setAppPrivacyOne(ResourceUtils.getString(mContext, "R.string.ug_user_protocol_for_one_login"), GlobalConfig.getInstance().getUserProtocolURL())
                .setAppPrivacyTwo(ResourceUtils.getString(mContext, "R.string.ug_privacy_for_one_login"), GlobalConfig.getInstance().getPrivacyProtocolURL())
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#002E00"))
                .setPrivacyConectTexts(new String[]{",", ResourceUtils.getString(mContext, "R.string.ug_protocol_and"), ""})
                .setPrivacyOperatorIndex(2)
                .setPrivacyState(false)
                .setUncheckedImgDrawable(ResourceUtils.getDrawable(mContext, "R.drawable.ug_checkbox"))
                .setCheckedImgDrawable(ResourceUtils.getDrawable(mContext, "R.drawable.ug_checkbox_on"))
                .setCheckBoxHeight(15)
                .setCheckBoxWidth(15)
                .setPrivacyMargin(20)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolAction("com.game.sdk.protocol.WEB")
                .setPackageName(mContext.getPackageName())
                .setDialogWidth(320)
                .setDialogHeight(310)
                .setTapAuthPageMaskClosePage(false)
                .setScreenOrientation(orientation)
                .create());
    }
}
