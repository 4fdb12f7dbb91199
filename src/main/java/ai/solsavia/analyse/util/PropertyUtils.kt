/*
 * Filters an event property object in place. Array, collection and map values are first converted
 * to JSON forms and written back, and the value type is checked only afterwards. Problems are
 * logged rather than thrown, and the filter returns true in every case, including null or empty
 * input.
 */
package ai.solsavia.analyse.util

import ai.solsavia.code.StringBuilderUtils
import ai.solsavia.common.log.impl.DevLogImpl
import ai.solsavia.common.utils.ConvertUtils
import android.text.TextUtils
import java.util.Date
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PropertyUtils {

    companion object PropertyFilter {
        /**
         * Accepts names of 1 to 64 characters that start with a letter and continue with letters,
         * digits or underscores.
         */
        private val PROPERTY_KEY_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d_]{0,63}$", Pattern.CASE_INSENSITIVE)

        @JvmStatic
        fun filterProperties(properties: JSONObject?, prefix: String): Boolean {
            // With no allow list, every name starting with prefix is removed.
            return filterProperties(properties, prefix, null)
        }

        /**
         * 移除名称为空、以 prefix 开头（allowNames 以外）或值类型不支持的属性
         */
        @JvmStatic
        fun filterProperties(properties: JSONObject?, prefix: String, allowNames: Set<String>?): Boolean {
            if (properties == null || properties.length() == 0) {
                return true
            }
            // Keys are iterated over a copy so that removing entries from properties does not
            // disturb the loop, while values are still read from the original.
            val cloneProperties = JsonUtils.cloneJsonObject(properties)
            val keys = cloneProperties.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                var s: String? = null
                if (TextUtils.isEmpty(key)) {
                    s = "PropertyUtils Empty property name is not allowed."
                } else if (key.startsWith(prefix)) {
                    if ((allowNames == null || !allowNames.contains(key))) {
                        s = "PropertyUtils Check property failed: " +
                                "property name starts with '$prefix' is not allowed: $key"
                    }
                }

                if (TextUtils.isEmpty(s)) {
                    try {
                        var value = properties.opt(key)
                        if (value != null) {
                            if (value::class.java.isArray) {
                                value = ConvertUtils.toArray(value)
                                properties.put(key, value)
                            } else if (value is Collection<*>) {
                                value = JSONArray(value)
                                properties.put(key, value)
                            } else if (value is Map<*, *>) {
                                value = JSONObject(value)
                                properties.put(key, value)
                            }
                        }
                        // Any other value, including JSONObject.NULL, is removed, and Dates are
                        // kept as they are.
                        if (value !is String &&
                            value !is Number &&
                            value !is Boolean &&
                            value !is Date &&
                            value !is JSONArray &&
                            value !is JSONObject
                        ) {
                            DevLogImpl.logW("PropertyUtils Property value must be type String, Number, Boolean, Date, JSONObject or JSONArray")
                            properties.remove(key)
                        }
                    } catch (e: JSONException) {
                        DevLogImpl.logW(
                            StringBuilderUtils.newBuilder("PropertyUtils Unexpected parameters: ")
                                .append(e.message).toString()
                        )
                    }
                } else {
                    DevLogImpl.logW(s)
                    properties.remove(key)
                }
            }
            return true
        }
    }


}
