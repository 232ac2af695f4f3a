/*
 * Field helpers for the SDK's input screens: an empty-field check that shows a tip, a password
 * visibility toggle that keeps the cursor at the end, and a thin wrapper for starting an activity
 * for a result.
 */
package com.game.sdk.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.game.sdk.common.utils.ResourceUtils;

/**
 * Small helpers shared by the SDK's activities and fragments.
 */
public class UGActivityHelper {

    /**
     * True when the field is empty; the named string ("R.string.x") is then shown as a tip.
     */
    public static boolean checkEmpty(Context ctx, EditText field, String stringResName) {
        // A null field counts as empty and shows the tip too; text of only spaces is not empty and
        // passes.
        if (field == null || TextUtils.isEmpty(field.getText().toString())) {
            ResourceUtils.showTip(ctx, stringResName);
            return true;
        }
        return false;
    }

    /**
     * Shows or hides the password text; the cursor stays at the end.
     */
    public static void switchPasswordVisibility(EditText field, boolean visible) {
        if (field == null) {
            return;
        }
        if (visible) {
            // HideReturnsTransformationMethod shows the characters as typed, while the password
            // method masks them.
            field.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            field.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Changing the transformation method resets the cursor, so it is put back after the last
        // character.
        field.setSelection(field.getText().length());
    }

    /**
     * Starts another SDK activity for a result.
     */
    public static void startForActivity(Activity from, Intent intent, int requestCode) {
        // The requestCode comes back unchanged to from's onActivityResult, which tells that
        // activity which screen answered.
        from.startActivityForResult(intent, requestCode);
    }
}
