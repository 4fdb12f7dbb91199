package com.ga.sdk.common.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen adaptation: before the SDK's layouts are inflated, the activity's density is set so that
 * the shorter side of the screen is DESIGN_WIDTH_DP wide; resetDensity puts back the density the
 * app had before the first change (kept aside, since activity and app may share their metrics).
 */
public class ScreenAdapterUtil {
    private static final float DESIGN_WIDTH_DP = 360f;
    private static float originalDensity;
    private static float originalScaledDensity;
    private static int originalDensityDpi;

    public static void setCustomDensity(Activity activity) {
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        if (originalDensity == 0) {
            originalDensity = appMetrics.density;
            originalScaledDensity = appMetrics.scaledDensity;
            originalDensityDpi = appMetrics.densityDpi;
        }
        float targetDensity = Math.min(appMetrics.widthPixels, appMetrics.heightPixels) / DESIGN_WIDTH_DP;
        if (targetDensity <= 0) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = targetDensity;
        metrics.scaledDensity = targetDensity * (originalScaledDensity / originalDensity);
        metrics.densityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);
    }

    public static void resetDensity(Activity activity) {
        if (originalDensity == 0) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = originalDensity;
        metrics.scaledDensity = originalScaledDensity;
        metrics.densityDpi = originalDensityDpi;
    }
}
