/*
 * Builds an ABTestConfig from a JSON response string, using either its "data" member or the whole
 * object. Both factories return null for null input. They also return null, after logging a
 * warning, for text that does not parse as a JSON object.
 */
package ai.solsavia.analyse.model

import ai.solsavia.code.StringBuilderUtils
import ai.solsavia.code.ThrowableLogger
import org.json.JSONObject

class ABTestConfig {
    var abConfig: JSONObject? = null

    fun getABConfig(): JSONObject? = abConfig

    companion object {
        @JvmStatic
        fun init(result: String?): ABTestConfig? {
            if (result == null) return null
            return try {
                val abTestConfig = ABTestConfig()
                val resultObj = JSONObject(result)
                // optJSONObject gives null when "data" is missing or is not an object, so a
                // response that parses can still yield a config whose abConfig is null.
                abTestConfig.abConfig = resultObj.optJSONObject("data")
                abTestConfig
            } catch (e: Throwable) {
                ThrowableLogger.logWarning(e, StringBuilderUtils.newBuilder("ABTestConfig init error: "))
                null
            }
        }

        @JvmStatic
        fun initAbConfig(result: String?): ABTestConfig? {
            if (result == null) return null
            return try {
                val abTestConfig = ABTestConfig()
                val resultObj = JSONObject(result)
                abTestConfig.abConfig = resultObj
                abTestConfig
            } catch (e: Throwable) {
                ThrowableLogger.logWarning(e, StringBuilderUtils.newBuilder("ABTestConfig init error: "))
                null
            }
        }
    }
}
