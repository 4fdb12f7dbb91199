package ai.solsavia.code

import org.json.JSONArray

/** The in-app filter primitives, as InAppConditions names them; the work is ConditionUtils'. */
internal object ConditionMatcher {
    fun relativeThreshold(number: Int, unit: String): Long = ConditionUtils.matcher.timeAgoMillis(number, unit)

    fun matches(value: Any?, searchValue: Any?): Boolean = ConditionUtils.matcher.containsText(value, searchValue)

    fun matches(value: Any?, values: JSONArray?): Boolean = ConditionUtils.matcher.isInArray(value, values)

    fun isSet(value: Any?): Boolean = ConditionUtils.matcher.hasValue(value)
}
