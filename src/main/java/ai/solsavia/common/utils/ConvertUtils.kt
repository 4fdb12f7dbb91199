/*
 * Flattens multi-valued header maps into single strings and forwards JSON conversion to
 * JsonUtils2.CONVERTER.
 */
package ai.solsavia.common.utils

import ai.solsavia.code.JsonUtils2
import org.json.JSONArray

class ConvertUtils private constructor() {

    companion object {

        @JvmStatic
        fun convertHeaderToMap(headers: Map<String, List<String>?>?): Map<String, String>? {
            // Each value list is joined with '#', so ["a", "b"] becomes "a#b", and a null list
            // becomes an empty string.
            return headers?.mapValues { it.value?.joinToString(separator = "#").orEmpty() }?.toMap()
        }

        @JvmStatic
        fun toArray(value: Any?): JSONArray {
            return JsonUtils2.CONVERTER.toJsonArray(value)
        }

        @JvmStatic
        fun wrap(obj: Any?): Any? {
            return JsonUtils2.CONVERTER.wrapValue(obj)
        }
    }
}
