/*
 * Holds process-wide log switches read through LogFlags; the debug switch is set once when the
 * object initializes, and forceLogEnabled turns debug logging on regardless of it.
 */
package ai.solsavia.code

internal object LogConfig {
    @JvmField
    var forceLogEnabled = false
    @JvmField
    var logEnabled = false
    val flags = LogFlags()
    class LogFlags {
        fun isLogEnabled(): Boolean {
            // General logging is on if logEnabled is set or debug logging is on, so debug logging
            // implies general logging.
            return logEnabled || isDebugLogEnabled()
        }
        fun isDebugLogEnabled(): Boolean {
            return debugLogEnabled || forceLogEnabled
        }
    }
    var debugLogEnabled = false

    fun isDevLogEnabled(): Boolean = flags.isDebugLogEnabled()

    fun isSLogEnabled(): Boolean = flags.isLogEnabled()

    init {
        // reads the system property "debug.log.enable" through the hidden SystemProperties API
        val clazz = Class.forName("android.os.SystemProperties")
        val getStringMethod = clazz.getMethod("get", String::class.java, String::class.java)
        val value = getStringMethod.invoke(null, "debug.log.enable", "") as String
        debugLogEnabled = "true" == value
    }
}
