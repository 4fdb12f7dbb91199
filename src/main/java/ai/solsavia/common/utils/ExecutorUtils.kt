package ai.solsavia.common.utils

import ai.solsavia.code.ExecutorHub
import android.os.Looper
import java.util.concurrent.TimeUnit

/**
 * Thread helpers over the executors of ExecutorHub: background pool, main-thread posting, delays.
 */
object ExecutorUtils {

    @JvmStatic
    fun execute(runnable: Runnable) {
        ExecutorHub.scheduledExecutor.execute(runnable)
    }

    @JvmStatic
    fun schedule(runnable: Runnable, delay: Long, unit: TimeUnit) {
        ExecutorHub.scheduledExecutor.schedule(runnable, delay, unit)
    }

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Runs at once when already on the main thread, else posts to it. */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        if (isMainThread()) runnable.run() else ExecutorHub.mainHandler.post(runnable)
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMs: Long) {
        ExecutorHub.mainHandler.postDelayed(runnable, delayMs)
    }
}
