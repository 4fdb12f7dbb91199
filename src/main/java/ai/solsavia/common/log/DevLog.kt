/*
 * Developer logging helpers that write to Logcat under the tag "EM-DEV:". They write only while
 * LogConfig.isDevLogEnabled() returns true, and the flag is read on every call rather than cached.
 */
package ai.solsavia.common.log

import ai.solsavia.code.LogConfig
import android.util.Log

/**
 * 针对SDK在发布时，会出现将开发调试日志打印到控制台的问题，
 * 提供统一的调试用日志处理
 *
 * @param message 信息内容
 */
internal fun logD(message: String) {
    if (LogConfig.isDevLogEnabled()) {
        Log.d("EM-DEV:", message)
    }
}

internal fun logE(message: String) {
    if (LogConfig.isDevLogEnabled()) {
        Log.e("EM-DEV:", message)
    }
}

internal fun logI(message: String) {
    if (LogConfig.isDevLogEnabled()) {
        Log.i("EM-DEV:", message)
    }
}

internal fun logW(message: String) {
    if (LogConfig.isDevLogEnabled()) {
        Log.w("EM-DEV:", message)
    }
}

internal fun logE(message: String, throwable: Throwable) {
    if (LogConfig.isDevLogEnabled()) {
        Log.e("EM-DEV:", message, throwable)
    }
}

internal fun logW(message: String, throwable: Throwable) {
    if (LogConfig.isDevLogEnabled()) {
        Log.w("EM-DEV:", message, throwable)
    }
}

/**
 * getStackTraceString flattens the trace into a single message, so no extra text precedes it.
 */
internal fun logE(throwable: Throwable) {
    if (LogConfig.isDevLogEnabled()) {
        Log.e("EM-DEV:", Log.getStackTraceString(throwable))
    }
}

@JvmName("logDText")
internal fun String.logD() = logD(this)

@JvmName("logIText")
internal fun String.logI() = logI(this)

@JvmName("logWText")
internal fun String.logW() = logW(this)
