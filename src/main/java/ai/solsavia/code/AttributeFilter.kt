package ai.solsavia.code

import org.json.JSONArray

/**
 * Mutable holder for a name, an operator, a JSON value list, two loose values and an integer data
 * type.
 */
data class AttributeFilter(
    var name: String? = null,
    var values:JSONArray? = null,
    var value1: Any? = null,
    var value2: Any? = null,
    var operator: String? = null,
    var dataType: Int = 0
)
