/*
 * Static helpers that copy, merge and normalise org.json objects, turning Date values into
 * millisecond timestamps. The time-zone pair formatJSONObject and formatJSONArray recursively
 * rebuilds nested containers as new objects, and the three-argument mergeJSONObject and cloneJson
 * rely on them for deep copies. The other helpers work on the top level only and log or swallow
 * errors, while the time-zone variants let JSONException propagate.
 */
package ai.solsavia.analyse.util

import ai.solsavia.code.StringBuilderUtils
import ai.solsavia.code.ThrowableLogger
import android.text.TextUtils
import java.util.Date
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsonUtils private constructor() {

    companion object {
        val TAG: String = JsonUtils::class.java.simpleName

        /**
         * 格式化 JSONObject，将 Boolean 值转换为整型，将 Date 转换为时间戳
         * @param json 要格式化的 JSONObject
         */
        @JvmStatic
        fun formatJSONObject(json: JSONObject?) {
            if (json == null) return

            // Works in place and only on the top level, so nested objects keep their Booleans and
            // Dates. A failure on one key is logged, and the loop continues with the next key.
            val names = json.keys()
            while (names.hasNext()) {
                val name = names.next()
                try {
                    val obj = json.get(name)
                    when (obj) {
                        is Boolean -> {
                            json.put(name, if (obj) 1 else 0)
                        }
                        is Date -> json.put(name, obj.time)
                        else -> json.put(name, obj)
                    }
                } catch (e: Throwable) {
                    ThrowableLogger.logWarning(e, StringBuilderUtils.newBuilder("formatJSONObject error: "))
                }
            }
        }

        /**
         * 用 source 中的值覆盖 target 中已存在的 key
         */
        @JvmStatic
        fun mergeDuplicateProperty(source: JSONObject?, target: JSONObject?) {
            // The try wraps the whole loop, so the first failing key stops the remaining keys from
            // being merged. Merging source {a:1,b:2} into target {a:0} gives {a:1}.
            try {
                if (source != null && target != null) {
                    val keys = source.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        if (target.has(key)) {
                            var obj = source[key]
                            if (obj is Date) {
                                obj = obj.time
                            }
                            target.put(key, obj)
                        }
                    }
                }
            } catch (e: Throwable) {
                ThrowableLogger.logWarning(e, StringBuilderUtils.newBuilder("mergeDuplicateProperty error: "))
            }
        }

        @JvmStatic
        fun mergeJSONObject(source: JSONObject?, target: JSONObject?) {
            if (source == null || target == null) return

            val keys = source.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Each key has its own try, so a failing key is logged and skipped. Every other
                // source key is added to target or overwrites it, and nested objects are put
                // without reformatting.
                try {
                    var obj = source[key]
                    if (obj is Date) {
                        obj = obj.time
                    }
                    target.put(key, obj)
                } catch (e: Throwable) {
                    ThrowableLogger.logWarning(e, StringBuilderUtils.newBuilder("mergeJSONObject error: "))
                }
            }
        }

        @JvmStatic
        fun cloneJson(json: JSONObject?): JSONObject? {
            // Null input yields a new empty object rather than null.
            if (json == null) return JSONObject()

            val clone = JSONObject()
            try {
                // The time-zone overload rebuilds nested JSONObject and JSONArray values, so the
                // clone does not share them with the input. An exception leaves a partial clone.
                mergeJSONObject(json, clone, null)
            } catch (_: Throwable) {
            }
            return clone
        }

        @JvmStatic
        fun cloneJsonObject(jsonObject: JSONObject?): JSONObject {
            if (jsonObject == null) return JSONObject()
            try {
                // Serialising and reparsing copies the whole tree. Top-level Date values, which
                // are serialised as strings, are then overwritten with millis, while nested Dates
                // are not revisited.
                val jsonObjectCleaned = JSONObject(jsonObject.toString())
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = jsonObject[key]
                    if (value is Date) {
                        jsonObjectCleaned.put(key, value.time)
                    }
                }
                return jsonObjectCleaned
            } catch (e: Exception) {
                // On failure, the input object itself is returned rather than a copy.
                return jsonObject
            }
        }

        @JvmStatic
        fun cloneMap(data: Map<String, Any>?): Map<String, Any> {
            if (data == null) return HashMap()
            val clone = HashMap<String, Any>()
            return try {
                for ((key, value) in data) {
                    // Null or empty keys are dropped, and values are copied by reference.
                    if (!TextUtils.isEmpty(key)) {
                        clone[key] = value
                    }
                }
                clone
            } catch (_: Throwable) {
                // If iteration throws, the original map is returned instead of the partial copy.
                data
            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun formatJSONArray(jsonArray: JSONArray?, timeZone: TimeZone?): JSONArray {
            val formattedArray = JSONArray()
            if (jsonArray == null) return formattedArray
            val length = jsonArray.length()

            // Copies each element into a new array, recursing into nested objects and arrays and
            // turning Dates into millis. timeZone is only passed down to the recursive calls.
            for (i in 0 until length) {
                var obj = jsonArray[i]
                obj = when (obj) {
                    is JSONObject -> formatJSONObject(obj, timeZone)
                    is JSONArray -> formatJSONArray(obj, timeZone)
                    is Date -> obj.time
                    else -> obj
                }
                formattedArray.put(obj)
            }
            return formattedArray
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun formatJSONObject(json: JSONObject?, timeZone: TimeZone?): JSONObject {
            // Builds a new object instead of editing json, and a JSONException from reading a key
            // propagates to the caller.
            val formattedJson = JSONObject()
            if (json == null) return formattedJson
            val names = json.keys()

            while (names.hasNext()) {
                val name = names.next()
                var obj = json[name]
                obj = when (obj) {
                    is JSONObject -> formatJSONObject(obj, timeZone)
                    is JSONArray -> formatJSONArray(obj, timeZone)
                    is Date -> obj.time
                    else -> obj
                }
                formattedJson.put(name, obj)
            }
            return formattedJson
        }

        @JvmStatic
        fun mergeDistinctProperty(source: JSONObject?, target: JSONObject?) {
            // This is the opposite of mergeDuplicateProperty: only keys absent from target are
            // added, so existing target values win. Any error silently ends the merge.
            try {
                if (source != null && target != null) {
                    val keys = source.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        if (!target.has(key)) {
                            var obj = source[key]
                            if (obj is Date) {
                                obj = obj.time
                            }
                            target.put(key, obj)
                        }
                    }
                }
            } catch (_: Throwable) {
            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun mergeJSONObject(source: JSONObject?, target: JSONObject?, timeZone: TimeZone?) {
            if (source == null || target == null) return

            val keys = source.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                var obj = source[key]
                // Dates are stored as millis and skip the final put. Nested arrays and objects are
                // replaced by reformatted copies before being stored, and no exception is caught
                // here.
                when (obj) {
                    is Date -> {
                        target.put(key, obj.time)
                        continue
                    }
                    is JSONArray -> obj = formatJSONArray(obj, timeZone)
                    is JSONObject -> obj = formatJSONObject(obj, timeZone)
                }
                target.put(key, obj)
            }
        }
    }
}
