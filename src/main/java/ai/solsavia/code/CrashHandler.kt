/*
 * Turns uncaught exceptions into formatted stack trace strings, hands them to registered
 * CrashListener instances, then passes the exception on to a stored handler. One lazily created
 * instance is shared. uncaughtException formats the trace through StackTraceFormatter and fans it
 * out through saveCrashLog. It then pauses before delegating to defaultHandler.
 */
package ai.solsavia.code

import ai.solsavia.common.log.impl.DevLogImpl
import android.text.TextUtils
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class CrashHandler : Thread.UncaughtExceptionHandler {
    /**
     * CopyOnWriteArrayList lets listeners be added or removed on another thread while a crash is
     * being dispatched, without a ConcurrentModificationException.
     */
    val listeners = CopyOnWriteArrayList<CrashListener>()

    companion object {
        private val instance: CrashHandler by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CrashHandler()
        }

        @JvmName("sharedInstance")
        fun getInstance(): CrashHandler = instance

        private val formatter = StackTraceFormatter()

        val initialized = AtomicBoolean(false)

        var defaultHandler: Thread.UncaughtExceptionHandler? = null
    }

    fun interface CrashListener {
        fun onCrashLog(log: String?)
    }

    class StackTraceFormatter {
        fun formatStackTrace(throwable: Throwable?): String {
            if (throwable == null) return ""
            var string = ""
            runCatching {
                val sw = StringWriter()
                PrintWriter(sw).run {
                    // printStackTrace prints the whole cause chain.
                    throwable.printStackTrace(this)
                    close()
                }
                string = sw
                    .toString()
                    .replace("(\r\n|\n\r|\n|\r)".toRegex(), "<br>")
            }.onFailure {
                DevLogImpl.logW("CrashUtils getStackTraceString error: ${it.message}")
            }
            // Output is capped at 8192 characters; a longer trace is cut there, which can split a
            // "<br>" tag at the end.
            if (string.length > 8192) {
                string = string.substring(0, 8192)
            }
            return string
        }
    }


    private fun saveCrashLog(e: Throwable) {
        runCatching {
            val stackTraceString = formatter.formatStackTrace(e)
            if (TextUtils.isEmpty(stackTraceString)) return

            // Every log gets the same fixed prefix, and empty traces are dropped before listeners
            // are called.
            val log = "1.4.1: $stackTraceString"

            if (listeners.isNotEmpty()) {
                listeners.forEach { listener ->
                    listener.onCrashLog(log)
                }
            }
        }.onFailure {
            DevLogImpl.logW("CrashUtils saveThrowable error: ${it.message}")
        }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        runCatching {
            saveCrashLog(throwable)
            try {
                // The one-second pause gives listeners time to act on the log before the default
                // handler usually ends the process.
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                DevLogImpl.logW("CrashUtils InterruptedException")
            }
            defaultHandler?.let { exceptionHandler ->
                if (exceptionHandler !== this && exceptionHandler !is CrashHandler) {
                    exceptionHandler.uncaughtException(thread, throwable)
                }
            }
        }.onFailure {
            DevLogImpl.logW("CrashUtils uncaughtException error: ${it.message}")
        }
    }
}
