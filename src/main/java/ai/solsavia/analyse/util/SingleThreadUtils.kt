/*
 * Runs tracking tasks one at a time, in the order they were submitted, on a single background
 * thread named em-track.
 */
package ai.solsavia.analyse.util

import java.util.concurrent.Executors

/** One ordered background thread for tracking work. */
class SingleThreadUtils private constructor() {
    companion object {
        private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "em-track") }

        @JvmStatic
        fun execute(runnable: Runnable) {
            executor.execute {
                try {
                    runnable.run()
                } catch (e: Throwable) {
                    // Any Throwable from a task is printed and swallowed here, so it never reaches
                    // the executor's thread.
                    e.printStackTrace()
                }
            }
        }
    }
}
