/*
 * Turns org.json objects into a Map or a Bundle and skips keys whose value is JSON null;
 * string2Map parses text and passes it to json2Map.
 */
package ai.solsavia.common.utils

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

/** JSON to Map / Bundle conversions. */
object Utils {

    @JvmStatic
    fun json2Map(json: JSONObject?): Map<String, Any>? {
        if (json == null) return null
        val map = HashMap<String, Any>()
        // JSON null comes back as the JSONObject.NULL sentinel rather than Kotlin null, so it is
        // filtered here; nested objects and arrays stay unconverted.
        json.keys().forEach { key -> json.opt(key)?.let { if (it != JSONObject.NULL) map[key] = it } }
        return map
    }

    /** Parses JSON object text; text that is no JSON object gives an empty map. */
    @JvmStatic
    fun string2Map(text: String?): Map<String, Any?> {
        if (text.isNullOrEmpty()) return HashMap()
        return try {
            json2Map(JSONObject(text)) ?: HashMap()
        } catch (e: Exception) {
            HashMap()
        }
    }

    @JvmStatic
    fun json2Bundle(json: JSONObject?): Bundle? {
        if (json == null) return null
        val bundle = Bundle()
        json.keys().forEach { key ->
            when (val v = json.opt(key)) {
                is Int -> bundle.putInt(key, v)
                is Long -> bundle.putLong(key, v)
                is Double -> bundle.putDouble(key, v)
                is Boolean -> bundle.putBoolean(key, v)
                // JSON null adds no entry. Other values, nested objects and arrays included, are
                // stored as their toString text, so [1,2] is stored as "[1,2]".
                null, JSONObject.NULL -> {}
                else -> bundle.putString(key, v.toString())
            }
        }
        return bundle
    }
}

fun JSONObject?.isNullOrEmpty(): Boolean = this == null || this.length() == 0

/**
 * Without this name the extension would compile to the same static isNullOrEmpty(JSONArray) as the
 * function below.
 */
@JvmName("isNullOrEmptyArray")
fun JSONArray?.isNullOrEmpty(): Boolean = this == null || this.length() == 0

fun isNullOrEmpty(array: JSONArray?): Boolean = array == null || array.length() == 0
