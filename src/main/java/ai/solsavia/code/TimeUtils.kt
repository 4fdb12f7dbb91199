package ai.solsavia.code

import java.util.Locale
import kotlin.jvm.JvmStatic

internal object TimeUtils {
    @JvmField
    val chinaLocale: Locale = Locale.CHINA

    /**
     * Converts milliseconds to seconds, rounding the milliseconds to the nearest whole number first.
     */
    @JvmStatic
    fun roundSeconds(durationMs: Float) = Math.rint(durationMs.toDouble()).toFloat() / 1000f

    /**
     * Seconds elapsed between two millisecond timestamps, 0 if the end lies before the start.
     */
    @JvmStatic
    fun elapsedSeconds(startTime: Long, endTime: Long): Float {
        // E.g. start 1000 and end 2499 give 1499 ms, returned as 1.499 s.
        val ms = endTime - startTime
        return if (ms < 0) {
            0f
        } else roundSeconds(ms.toFloat())
    }
}
