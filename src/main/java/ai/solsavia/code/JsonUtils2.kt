/*
 * Converts arbitrary values into org.json types. wrapValue maps a single value and calls
 * toJsonArray for object arrays, which wraps every element in turn.
 */
package ai.solsavia.code

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtils2 {
    val CONVERTER = Converter

    object Converter {
        fun toJsonArray(array: Any?): JSONArray {
            // Only object arrays pass; a primitive array such as IntArray is not Array<*> and
            // throws here.
            if (array !is Array<*>) {
                throw JSONException("Not a primitive array: ${array?.javaClass}")
            }
            return JSONArray().apply {
                array.forEach { put(wrapValue(it)) }
            }
        }

        fun wrapValue(o: Any?): Any? {
            if (o == null) return JSONObject.NULL
            if (o is JSONArray || o is JSONObject) return o
            if (o == JSONObject.NULL) return o
            if (o is Collection<*>) return JSONArray(o)
            if (o is Array<*>) return toJsonArray(o)
            if (o is Map<*, *>) return JSONObject(o)
            if (o is Number || o is Boolean || o is String || o is Char) return o
            // Any other type, e.g. a Date, is stored as its toString() text.
            return o.toString()
        }
    }
}
