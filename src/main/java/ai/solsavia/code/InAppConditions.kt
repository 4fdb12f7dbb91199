/*
 * Decides whether an event passes a list of in-app filter rules. Each rule names an attribute, an
 * operator code and values. The attribute is resolved in one of two ways. A "$" name is read from
 * the base request fields. Any other name is read from the passed attributes first and then from
 * the request's "bps" object. Rules are combined by logicalOp with short-circuiting for "AND" and
 * "OR". A missing attribute name passes, and a parse or type failure in a numeric comparison fails
 * that rule.
 */
package ai.solsavia.code

import ai.solsavia.analyse.core.RequestBuilder
import ai.solsavia.analyse.core.SDKConfiguration
import ai.solsavia.common.log.logD
import ai.solsavia.common.utils.isNullOrEmpty
import org.json.JSONArray
import org.json.JSONObject

/**
 * InApp过滤条件评估器
 */
class InAppConditions {

    /**
     * 内部条件评估器：用于过滤条件的评估
     */
    companion object ConditionEvaluator {
        /**
         * 评估过滤规则
         *
         * @param eid        事件 ID
         * @param logicalOp  逻辑操作符
         * @param fts        过滤规则
         * @param attributes 用于属性补充
         * @return 是否满足条件
         */
        fun evaluate(
            eid: String,
            logicalOp: String?,
            fts: JSONArray?,
            attributes: JSONObject?
        ): Boolean {
            // If there are no rules, the event passes without building any request data.
            if (isNullOrEmpty(fts)) {
                return true
            }

            // 构建基础请求字段（使用RequestBuilder）
            val baseRequest = RequestBuilder.buildBaseRequestFields()
            // Adding cdid and eid lets "$cdid" and "$eid" rules read the user ID and the evaluated
            // event ID like any other base field.
            baseRequest.put("cdid", SDKConfiguration.getUserId()) // 用户ID
            baseRequest.put("eid", eid)

            // 提取并移除bps字段
            val bppJson = baseRequest.optJSONObject("bps")
            // Once "bps" is removed, a "$bps" rule finds nothing. Its entries stay reachable only
            // as the fallback for custom attribute names.
            baseRequest.remove("bps")

            // This holds only the most recent rule's result, which is what the method returns when
            // no short-circuit fires.
            var isFilterSatisfied = false

            // 遍历过滤条件
            for (i in 0 until fts!!.length()) {
                // A non-object entry skips parsing and is evaluated with AttributeFilter's
                // defaults.
                val rule = fts.optJSONObject(i)
                val filter = AttributeFilter()

                // 解析过滤规则
                if (rule != null) {
                    try {
                        // optString yields "" for a missing "prop" or "op". A rule without "prop"
                        // therefore takes the empty-name branch and passes.
                        filter.name = rule.optString("prop")
                        filter.operator = rule.optString("op")
                        filter.dataType = rule.optInt("dt")
                        val values = rule.optJSONArray("vs")
                        filter.values = values
                        // value1 and value2 are the first two entries of "vs", e.g. [10, 20] gives
                        // 10 and 20. A one-element array leaves value2 unset.
                        if (!isNullOrEmpty(values)) {
                            filter.value1 = values?.opt(0)
                            if (values!!.length() > 1) {
                                filter.value2 = values.opt(1)
                            }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                // 获取属性值
                var valueForEvaluation: Any? = null
                val attributeName = filter.name
                isFilterSatisfied = if (attributeName.isNullOrEmpty()) {
                    // 属性名称为空，默认表达式成立
                    true
                } else {
                    // The "$" prefix is stripped before the lookup, e.g. "$eid" reads key "eid"
                    // and yields the eid argument.
                    if (attributeName!!.startsWith("$")) {
                        // 系统属性处理：直接从baseRequest获取
                        val key = attributeName.substring(1) // 去掉$前缀
                        valueForEvaluation = baseRequest.opt(key)
                    } else {
                        // 自定义属性：优先从传入参数获取，其次从bps获取
                        if (attributes != null && attributes.has(attributeName)) {
                            valueForEvaluation = attributes.opt(attributeName)
                        } else if (bppJson != null) {
                            valueForEvaluation = bppJson.opt(attributeName)
                        }
                    }

                    // 按操作符判断条件，解析失败时不成立
                    val value1 = filter.value1
                    val value2 = filter.value2
                    // Each numeric operator requires the attribute to be a Number, so a string "5"
                    // fails. An unknown operator code fails the rule.
                    when (filter.operator) {
                        "al" -> try {
                            // value1 is parsed as a double and truncated to an int before being
                            // passed to relativeThreshold, e.g. "3.7" becomes 3. A null value1
                            // becomes "null", fails to parse and makes the rule fail.
                            valueForEvaluation is Number && valueForEvaluation.toDouble() >
                                    ConditionMatcher.relativeThreshold(
                                        value1.toString().toDouble().toInt(),
                                        value2.toString()
                                    )
                        } catch (e: Throwable) {
                            false
                        }
                        "bl" -> try {
                            // This mirrors "al" but requires the value to be strictly below the
                            // same threshold.
                            valueForEvaluation is Number && valueForEvaluation.toDouble() <
                                    ConditionMatcher.relativeThreshold(
                                        value1.toString().toDouble().toInt(),
                                        value2.toString()
                                    )
                        } catch (e: Throwable) {
                            false
                        }
                        "bt" -> try {
                            // Inclusive and order-insensitive: bounds 20 and 10 with value 15
                            // pass. A non-number value or unparsable bounds fail.
                            if (valueForEvaluation is Number) {
                                val number = valueForEvaluation.toDouble()
                                val first = value1.toString().toDouble()
                                val second = value2.toString().toDouble()
                                number >= Math.min(first, second) && number <= Math.max(first, second)
                            } else {
                                false
                            }
                        } catch (e: Throwable) {
                            false
                        }
                        "ct" -> ConditionMatcher.matches(valueForEvaluation, value1)
                        "eq" -> ConditionMatcher.matches(valueForEvaluation, filter.values)
                        "ge" -> try {
                            // A missing bound passes, while a non-number value fails, as in "gt",
                            // "le" and "lt".
                            if (value1 == null) {
                                true
                            } else {
                                valueForEvaluation is Number &&
                                        valueForEvaluation.toDouble() >= value1.toString().toDouble()
                            }
                        } catch (e: Throwable) {
                            false
                        }
                        "gt" -> if (value1 == null) {
                            true
                        } else {
                            try {
                                valueForEvaluation is Number &&
                                        valueForEvaluation.toDouble() > value1.toString().toDouble()
                            } catch (e: Throwable) {
                                false
                            }
                        }
                        "le" -> if (value1 == null) {
                            true
                        } else {
                            try {
                                valueForEvaluation is Number &&
                                        valueForEvaluation.toDouble() <= value1.toString().toDouble()
                            } catch (e: Throwable) {
                                false
                            }
                        }
                        "lt" -> if (value1 == null) {
                            true
                        } else {
                            try {
                                valueForEvaluation is Number &&
                                        valueForEvaluation.toDouble() < value1.toString().toDouble()
                            } catch (e: Throwable) {
                                false
                            }
                        }
                        "nb" -> try {
                            // Bounds are exclusive and order-insensitive, e.g. bounds 10 and 20
                            // fail 10 and pass 25. A non-number fails, so "nb" is not the exact
                            // negation of "bt".
                            if (valueForEvaluation is Number) {
                                val number = valueForEvaluation.toDouble()
                                val first = value1.toString().toDouble()
                                val second = value2.toString().toDouble()
                                number < Math.min(first, second) || number > Math.max(first, second)
                            } else {
                                false
                            }
                        } catch (e: Throwable) {
                            false
                        }
                        "nc" -> !ConditionMatcher.matches(valueForEvaluation, value1)
                        "ne" -> !ConditionMatcher.matches(valueForEvaluation, filter.values)
                        "ns" -> !ConditionMatcher.isSet(valueForEvaluation)
                        "st" -> ConditionMatcher.isSet(valueForEvaluation)
                        else -> false
                    }
                }

                logD(
                    "InApp ConditionEvaluator evaluate() : " +
                            "FilterOperator: " + filter + ", " +
                            "Attribute for evaluation: " + attributeName + ", " +
                            "isFilterSatisfied: " + isFilterSatisfied
                )

                // For "OR", the first passing rule returns true. For "AND", the first failing rule
                // returns false. With "AND" and rules [pass, fail, pass], evaluation stops at the
                // second rule.
                if (isFilterSatisfied && "OR" == logicalOp) {
                    return true
                }
                if (!isFilterSatisfied && "AND" == logicalOp) {
                    return false
                }
            }
            // This returns only the last rule's result. A full "AND" loop gives true and a full
            // "OR" loop gives false. With any other logicalOp, including null, rules [fail, pass]
            // return true.
            return isFilterSatisfied
        }
    }
}
