/*
 * Turns a map of property lists into a JSON object and hands it to the event tracker when
 * analytics is enabled. trackProperties builds the payload, and sendEvent checks the enabled flag
 * and queues the event asynchronously.
 */
package ai.solsavia.code

import ai.solsavia.analyse.core.AnalyseManager
import ai.solsavia.analyse.util.PropertyUtils
import ai.solsavia.common.log.sLogW
import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

class TrackUtils {

    companion object Tracker {

        val logTag = "ʻʽʾʿˉ: "

        /**
         * Each non-empty key becomes a JSON array of its values, with a Date d written as d.time
         * (epoch milliseconds). A null list gives an empty array, and an empty key is skipped.
         */
        @JvmStatic
        fun trackProperties(event: String, properties: Map<String, List<Any?>>?) {
            if (properties.isNullOrEmpty()) {
                sLogW("$logTag track $event return, The properties is empty")
                return
            }

            try {
                val json = JSONObject()
                properties.keys.forEach { key ->
                    if (!TextUtils.isEmpty(key)) {
                        val list = properties[key]
                        val array = JSONArray()
                        list?.forEach {
                            if (it is Date) {
                                array.put(it.time)
                            } else {
                                array.put(it)
                            }
                        }
                        json.put(key, array)
                    }
                }
                // A failed filter check is only logged; the object is still sent whenever it has
                // at least one key.
                if (!PropertyUtils.filterProperties(json, "#")) {
                    sLogW("$logTag The properties contains invalid key or value: $json")
                }
                if (json.length() > 0) {
                    sendEvent(event, json)
                }
            } catch (e: Throwable) {
                sLogW("$logTag userAppend failed: ${e.message}")
            }
        }

        @JvmStatic
        fun sendEvent(event: String, properties: JSONObject) {
            if (!AnalyseManager.getInstance().isEnabled) {
                return
            }

            EventTracker.SingletonHolder.INSTANCE.trackEventAsync(event, properties)
        }

    }
}
