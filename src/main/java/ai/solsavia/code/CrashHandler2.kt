/*
 * Forwards crash reports from the shared CrashHandler into analytics. install() registers this
 * object as a CrashHandler listener and, once per process, makes CrashHandler the default
 * uncaught-exception handler while keeping the previous default in CrashHandler.defaultHandler.
 * onCrashLog records a non-empty reason as a crash event followed by an exit event, but only when
 * crash auto-tracking is switched on in AnalyseManager. One shared, lazily created instance comes
 * from getInstance().
 */
package ai.solsavia.code

import ai.solsavia.analyse.EmAnalytics
import ai.solsavia.analyse.core.AnalyseManager
import ai.solsavia.common.log.impl.DevLogImpl
import android.text.TextUtils
import org.json.JSONObject

class CrashHandler2 : CrashHandler.CrashListener {

    fun install() {
        val crashHandler = CrashHandler.getInstance()
        // The contains check keeps repeated install() calls from registering this listener twice.
        if (!crashHandler.listeners.contains(this)) {
            crashHandler.listeners.add(this)
        }
        val handler = CrashHandler.getInstance()
        synchronized(handler) {
            if (!CrashHandler.initialized.get()) {
                try {
                    // 保留原有的默认异常处理器，避免重复保存自身
                    if (Thread.getDefaultUncaughtExceptionHandler() !is CrashHandler) {
                        CrashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
                    }
                    Thread.setDefaultUncaughtExceptionHandler(handler)
                } catch (e: Throwable) {
                    DevLogImpl.logW("CrashUtils init error: " + e.message)
                }
                // initialized is set even when installing the handler threw, so later install()
                // calls do not retry the installation.
                CrashHandler.initialized.set(true)
            }
        }
    }

    override fun onCrashLog(reason: String?) {
        if (TextUtils.isEmpty(reason)) {
            return
        }

        val shouldTrackCrash = AnalyseManager.getInstance()
            .isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_CRASH);
        //过滤掉autoTrackEventTypes中为关闭crash的事件
        DevLogImpl.logD("$TAG handleAppCrash shouldTrackCrash: $shouldTrackCrash")
        if (!shouldTrackCrash) return;
        try {
            val json = JSONObject()
            json.put("#app_crashed_reason", reason)
            AnalyseManager.getInstance().trackInternal("#app_crash", json)
            AnalyseManager.getInstance().trackInternal("#app_exit",null)
        } catch (e: Throwable) {
            DevLogImpl.logW("$TAG handleAppCrash uncaughtException error: ${e.message}")
        }
    }

    companion object {
        const val TAG = "\u02be\u02c8\u02c9: "

        private val instanceHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CrashHandler2()
        }

        @JvmStatic
        fun getInstance(): CrashHandler2 {
            return instanceHolder.value
        }

    }
}
