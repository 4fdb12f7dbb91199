/*
 * Mirrors the developer log helpers but writes under the tag "EM:". It is gated by
 * LogConfig.isSLogEnabled() instead, so the two log streams are switched independently, each
 * checked on every call.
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
internal fun sLogD(message: String) {
    if (LogConfig.isSLogEnabled()) {
        Log.d("EM:", message)
    }
}

internal fun sLogE(message: String) {
    if (LogConfig.isSLogEnabled()) {
        Log.e("EM:", message)
    }
}

internal fun sLogI(message: String) {
    if (LogConfig.isSLogEnabled()) {
        Log.i("EM:", message)
    }
}

internal fun sLogW(message: String) {
    if (LogConfig.isSLogEnabled()) {
        Log.w("EM:", message)
    }
}

internal fun sLogE(message: String, throwable: Throwable) {
    if (LogConfig.isSLogEnabled()) {
        Log.e("EM:", message, throwable)
    }
}

/**
 * Only the flattened stack trace is logged, as a single message string.
 */
internal fun sLogE(throwable: Throwable) {
    if (LogConfig.isSLogEnabled()) {
        Log.e("EM:", Log.getStackTraceString(throwable))
    }
}
