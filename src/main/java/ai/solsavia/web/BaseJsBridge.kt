package ai.solsavia.web

import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.web.utils.WebUtils
import android.webkit.JavascriptInterface
import org.json.JSONObject

/**
 * The "sdk" object of a page's script: `sdk.postMessage(JSON.stringify({method, param, callbackId}))`
 * runs the JsMethods handler of that name on the UI thread; an unknown name answers {"code":-1}.
 */
class BaseJsBridge(private val controller: BaseWebController) {

    @JavascriptInterface
    fun postMessage(message: String?) {
        val json = try {
            JSONObject(message ?: return)
        } catch (e: Exception) {
            logW("BaseJsBridge postMessage not json: $message")
            return
        }
        val name = json.optString("method")
        val callbackId = json.optString("callbackId").takeIf { it.isNotEmpty() }
        ExecutorUtils.runOnUiThread {
            val handler = JsMethods.getJsMethodHandler(name)
            if (handler == null) {
                WebUtils.invokeFailed(controller, callbackId)
            } else {
                handler.handle(controller, json, callbackId)
            }
        }
    }
}
