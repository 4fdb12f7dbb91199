/*
 * Helpers that run JavaScript in a WebView and answer JS callbacks. invokeSuccess and invokeFailed
 * build a JSON result, and invokeJSCallback turns it into a call named by the callback id.
 * evaluateJavascript drops null or empty scripts and posts the rest to the UI thread. Overloads
 * that take a BaseWebController only unwrap its webView, and reportWvEvent sends event
 * notifications to sdk.onMessage.
 */
package ai.solsavia.web.utils

import ai.solsavia.code.ThrowableLogger
import ai.solsavia.common.log.logI
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.web.BaseWebController

import android.webkit.WebView

import org.json.JSONObject

object WebUtils {
    val TAG: String = WebUtils::class.java.simpleName
    /**
     * The lock covers only posting the script. The script itself runs later on the UI thread.
     */
    @Synchronized
    @JvmStatic
    fun evaluateJavascript(webView: WebView?, script: String?) {
        if (webView == null || script == null || script.isEmpty()) {
            return
        }
        ExecutorUtils.runOnUiThread {
            // The result callback is null, so any value the script returns is discarded.
            webView.evaluateJavascript(script, null)
        }
    }

    @JvmStatic
    fun evaluateJavascript(controller: BaseWebController?, script: String?) {
        // A null controller gives a null webView, which makes this a no-op.
        evaluateJavascript(controller?.webView, script)
    }

    @JvmStatic
    fun invokeSuccess(webView: WebView?, callbackId: String?, obj: Any?) {
        // With no callback id, nothing is sent to the page and only an info line is logged.
        if (callbackId == null || callbackId.isEmpty()) {
            logI("$TAG invokeJSCallback -- no callbackId provided")
            return
        }
        try {
            val jsonReturnValue = JSONObject()
            jsonReturnValue.put("code", 0)
            // For example, obj "ok" gives {"code":0,"data":"ok"}. With a null obj, JSONObject.put
            // removes the key, so the result is {"code":0}.
            jsonReturnValue.put("data", obj)
            val jsonString = jsonReturnValue.toString()
            invokeJSCallback(webView, callbackId, jsonString)
        } catch (e: Throwable) {
            // Failures while building or sending are logged as warnings and not rethrown.
            ThrowableLogger.logWarning(e, StringBuilder().append(TAG).append(" Exception in callback to JS: "))
        }
    }

    @JvmStatic
    fun invokeSuccess(controller: BaseWebController?, callbackId: String?, obj: Any?) {
        invokeSuccess(controller?.webView, callbackId, obj)
    }

    @JvmStatic
    fun invokeFailed(webView: WebView?, callbackId: String?) {
        if (callbackId == null || callbackId.isEmpty()) {
            logI("$TAG invokeJSCallback -- no callbackId provided")
            return
        }
        try {
            val jsonReturnValue = JSONObject()
            // The failure payload is {"code":-1}, with no data field.
            jsonReturnValue.put("code", -1)
            val jsonString = jsonReturnValue.toString()
            invokeJSCallback(webView, callbackId, jsonString)
        } catch (e: Throwable) {
            ThrowableLogger.logWarning(e, StringBuilder().append(TAG).append(" Exception in callback to JS: "))
        }
    }

    @JvmStatic
    fun invokeFailed(controller: BaseWebController?, callbackId: String?) {
        invokeFailed(controller?.webView, callbackId)
    }

    @JvmStatic
    fun invokeJSCallback(webView: WebView?, callbackId: String?, jsonMessage: String?) {
        // The callback id is used as the function name. For example, "cb1" with {"code":0} gives
        // cb1({"code":0}), and a null message gives cb1(null).
        val js = String.format("%s(%s)", callbackId, jsonMessage)
        if (webView != null) {
            evaluateJavascript(webView, js)
        } else {
            // Without a WebView the script is dropped and only a warning is logged.
            logW("$TAG No available WebView to execute js")
        }
    }

    /**
     * 向 Web 发送的消息
     *
     * @param event 发送给 H5 的事件
     */
    @JvmStatic
    fun reportWvEvent(controller: BaseWebController?, event: String) {
        try {
            logI("$TAG reportWvEvent: $event")
            // "%1s" is a string with minimum width 1, so event "close" gives sdk.onMessage({ type:
            // "close"}).
            val eventJS = String.format("sdk.onMessage({ type: \"%1s\"})", event)
            evaluateJavascript(controller?.webView, eventJS)
        } catch (e: Throwable) {
            ThrowableLogger.logWarning(e, StringBuilder().append(TAG).append(" reportWvEvent Exception: "))
        }
    }
}
