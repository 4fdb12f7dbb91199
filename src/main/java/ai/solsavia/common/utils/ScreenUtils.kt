/*
 * Converts dp to pixels and reads the screen size from the context's display metrics;
 * calculateNotchRect builds on the width.
 */
package ai.solsavia.common.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect

/** Screen metrics. */
object ScreenUtils {

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5, so 28.
     */
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dip2px(context: Context, dp: Int): Int = dip2px(context, dp.toFloat())

    @JvmStatic
    fun getPhoneWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getPhoneHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** A notch of the given size centred at the top edge of the activity's screen. */
    @JvmStatic
    fun calculateNotchRect(activity: Activity, width: Int, height: Int): Rect {
        val screenWidth = getPhoneWidth(activity)
        // Integer division centres the notch: a 1080 px screen and a 324 px notch give left 378
        // and right 702.
        val left = (screenWidth - width) / 2
        return Rect(left, 0, left + width, height)
    }
}
