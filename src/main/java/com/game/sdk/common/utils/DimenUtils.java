/*
 * Converts dp to pixels by multiplying by the display density and rounding. For example, 10 dp at
 * density 2.75 gives 27.5 + 0.5 = 28 px.
 */
package com.game.sdk.common.utils;

import android.content.res.Resources;

public class DimenUtils {

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dp2px(Resources resources, float dp) {
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
