/*
 * Builds an in-app action from JSON. The optional "kvs" string is parsed as nested JSON into a
 * custom data map, and a parse failure is logged rather than thrown, leaving customData null.
 */
package ai.solsavia.push.iam.model

import ai.solsavia.code.ThrowableLogger
import ai.solsavia.common.utils.Utils
import org.json.JSONObject

data class InAppAction(
    val actionType: Int,
    val url: String,
    val actionId: Int,
    var customData: Map<String, Any>? = null


) {

    companion object {
        @JvmStatic
        fun create(json: JSONObject?): InAppAction {
            var customData: Map<String, Any>? = null
            val kvs = json?.optString("kvs")
            if (kvs != null) {
                try {
                    val customJson = JSONObject(kvs)
                    customData = Utils.json2Map(customJson)
                } catch (t: Throwable) {
                    ThrowableLogger.logWarning(t, StringBuilder("InApp.InAppAction customData data parse exception: "))
                }
            }
            // A null json yields -1, "" and -1. A json that is present but missing a key yields
            // optInt's default of 0 instead.
            return InAppAction(
                json?.optInt("type") ?: -1,
                json?.optString("url") ?: "",
                json?.optInt("actId") ?: -1,
                customData
            )

        }
    }

}
