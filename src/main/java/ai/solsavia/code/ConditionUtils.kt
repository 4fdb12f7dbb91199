/*
 * Offers value tests through one shared Matcher instance. These tests check for a non-empty string
 * form, for membership in a JSON array by numeric or textual equality, and for text containment,
 * and they compute a past timestamp from a count and a unit. Membership treats an absent or empty
 * list as a match, and containment does the same for an absent or empty search value.
 */
package ai.solsavia.code

import ai.solsavia.common.utils.isNullOrEmpty
import java.util.Calendar
import org.json.JSONArray

internal object ConditionUtils {

    val matcher = Matcher()

    class Matcher {
        // Null and values whose toString is empty give false, while whitespace counts as a value.
        fun hasValue(o: Any?): Boolean {
            val s = o?.toString()
            return if (s.isNullOrEmpty()) false
            else true
        }

        fun isInArray(src: Any?, objList: JSONArray?): Boolean {
            try {
                // No list means no restriction, so any src matches, even null.
                if (objList == null || objList.isNullOrEmpty()) return true
                if (src == null) return false
                val n = src is Number
                var i = 0
                val size = objList.length()
                while (i < size) {
                    try {
                        val item = objList.optString(i)
                        // When src is a Number, both sides compare as doubles, so 5 matches "5.0";
                        // an item that cannot parse throws, and the inner catch skips it.
                        val equal = if (n) src.toString().toDouble() == item.toString()
                            .toDouble() else src.toString() == item
                        if (equal) return true
                    } catch (t: Throwable) {
                    }
                    i++
                }
                return false
            } catch (t: Throwable) {
            }
            return false
        }

        fun containsText(src: Any?, searchValue: Any?): Boolean {
            // Checked before src, so a null src still matches an empty search.
            if (searchValue == null || searchValue.toString().isEmpty()) return true
            if (src == null) return false

            // Array elements must equal the search text as a whole, so ["ab"] does not contain
            // "a"; other values use substring search on toString.
            if (src is JSONArray) {
                for (i in 0 until src.length()) {
                    if (src.optString(i) == searchValue.toString()) {
                        return true
                    }
                }
            } else {
                return src.toString().contains(searchValue.toString())
            }
            return false
        }

        fun timeAgoMillis(number: Int, unit: String): Long {
            val startTime = Calendar.getInstance()
            // Counts back from the current local time, so 2 Weeks moves back 14 days; any other
            // unit string returns the current time unchanged.
            when (unit) {
                "Days" -> startTime.add(Calendar.DAY_OF_MONTH, -number)
                "Weeks" -> startTime.add(Calendar.DAY_OF_MONTH, -number * 7)
                "Month" -> startTime.add(Calendar.MONTH, -number)
                else -> {
                }
            }
            return startTime.timeInMillis
        }
    }
}
