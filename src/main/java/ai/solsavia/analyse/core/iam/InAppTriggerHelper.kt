/*
 * Keeps the latest tracked event for each whitelisted name, and the whitelist holds only
 * "#app_start". onInitSuccess removes the held start event before passing it to
 * EventTracker.notifyOtherModules, so a held event is delivered no more than once.
 */
package ai.solsavia.analyse.core.iam

import ai.solsavia.code.EventTracker
import ai.solsavia.code.TrackingEvent
import java.util.concurrent.ConcurrentHashMap

object InAppTriggerHelper {

    private val sWhiteListEvents: HashSet<String> = HashSet()

    private val sWhiteListEventsMap: ConcurrentHashMap<String, TrackingEvent> = ConcurrentHashMap()

    init {
        sWhiteListEvents.add("#app_start")
    }

    @JvmStatic
    fun addEvent(eventName: String?, event: TrackingEvent) {
        // Names outside the whitelist are ignored, and a repeated name replaces the earlier event.
        if (eventName != null && sWhiteListEvents.contains(eventName)) {
            sWhiteListEventsMap[eventName] = event
        }
    }

    @JvmStatic
    fun getWhiteListEvents(): ConcurrentHashMap<String, TrackingEvent> = sWhiteListEventsMap

    @JvmStatic
    fun onInitSuccess() {
        sWhiteListEventsMap.remove("#app_start")?.let {
            EventTracker.notifyOtherModules(it)
        }
    }

    @JvmStatic
    fun removeEvent(eventName: String?) {
        sWhiteListEventsMap.remove(eventName)
    }
}
