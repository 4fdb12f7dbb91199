/*
 * Converts between sp, dp and pixels using the display metrics of the given resources, rounding
 * each result to an integer.
 */
package com.ga.sdk.common.utils;

import android.content.res.Resources;

public class DimenUtils {
    public static int sp2px(Resources resources, float spValue) {
        final float fontScale = resources.getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: at
        // scaledDensity 2.75, 10 sp gives 27.5 + 0.5 = 28 px. Negative results truncate toward
        // zero instead, so -10 sp gives -27.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int px2sp(Resources resources, float pxValue) {
        final float fontScale = resources.getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int dp2px(Resources resources, float dpValue) {
        final float scale = resources.getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(Resources resources, float pxValue) {
        final float scale = resources.getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
