/*
 * Tracks an app session across foreground and background changes, which the singleton subscribes
 * to from LifecycleManager when it is created. Going to background records the time and the
 * duration since the session started. Returning after more than sessionTimeoutMs assigns a new
 * random sessionId. Each change is passed to the listeners with the current id and the last
 * duration.
 */
package ai.solsavia.code

import ai.solsavia.common.LifecycleManager
import ai.solsavia.common.OnAppStatusChangedListener
import ai.solsavia.common.log.logD
import android.app.Activity
import android.os.SystemClock
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

internal class SessionManager {
    var sessionId: String? = null
    var sessionStartTime: Long = 0
    var sessionDuration: Long = 0
    /**
     * Elapsed-realtime mark of the last background change; it is 0 while in foreground or before
     * the first background.
     */
    private var backgroundTime: Long = 0
    @JvmField
    var sessionTimeoutMs: Long = 30000
    @JvmField
    val listeners: MutableList<SessionListener?> = CopyOnWriteArrayList()

    interface SessionListener {
        fun onSessionChanged(sessionId: String?, isForeground: Boolean, isChanged: Boolean, duration: Long)
    }

    companion object {
        private val TAG: String = "\u02bd\u02be\u02c9"

        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SessionManager() 
        }

        @JvmStatic
        fun getInstance() = INSTANCE
    }

    init {
        LifecycleManager.addOnAppStatusChangedListener(object : OnAppStatusChangedListener {
            override fun onBackground(activity: Activity, isChanged: Boolean) {
                logD("$TAG onBackground: $activity")
                backgroundTime = SystemClock.elapsedRealtime()
                sessionDuration = backgroundTime - sessionStartTime
                sessionStartTime = 0
                notifyListeners(false, isChanged)
            }

            override fun onForeground(activity: Activity, isChanged: Boolean) {
                logD("$TAG onForeground: $activity")
                // For example, coming back after 45000 ms with the default 30000 ms timeout gives
                // a new id, while after 10000 ms the id is kept. No id is made on the first
                // foreground, so sessionId stays null until a timeout.
                if (backgroundTime > 0) {
                    if (SystemClock.elapsedRealtime() - backgroundTime > sessionTimeoutMs) {
                        sessionId = UUID.randomUUID().toString()
                    }
                    backgroundTime = 0
                }
                // Zero means no running session, so repeated foreground events keep the first
                // start time.
                if (sessionStartTime == 0L) {
                    sessionStartTime = SystemClock.elapsedRealtime()
                }
                notifyListeners(true, isChanged)
            }
        })
    }

    private fun notifyListeners(isForeground: Boolean, isChanged: Boolean) {
        for (listener in listeners) {
            listener?.onSessionChanged(sessionId, isForeground, isChanged, sessionDuration)
        }
    }
}
