/*
 * Keeps a global registry mapping JavaScript method names to JsMethodHandler objects, filled with
 * seven built-in handlers when the object is first used. Each handler reads its argument from the
 * message's "param" field and acts on the controller or starts an activity. It then reports the
 * result to the page through WebUtils.invokeSuccess or invokeFailed with the callback id. A null
 * name is ignored on add and returns null on lookup. The map is concurrent, so registration and
 * lookup may run on different threads.
 */
package ai.solsavia.web

import ai.solsavia.code.IntentLauncher
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.web.activity.WebViewActivity
import ai.solsavia.web.utils.WebUtils
import android.content.Intent
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * 默认的 js 方法
 */
object JsMethods {

    @JvmStatic
    fun addJsMethodHandler(name:String?,handler:JsMethodHandler){
        if(name!=null){
            // Registering an existing name replaces its handler, built-ins included.
            JS_METHOD_HANDLERS[name] = handler
        }
    }

    @JvmStatic
    fun getJsMethodHandler(name:String?):JsMethodHandler?{
        return if(name!=null) JS_METHOD_HANDLERS[name] else null
    }
    /**
     * Declared before the init block because property initialisers and init blocks run in textual
     * order.
     */
    private val JS_METHOD_HANDLERS = ConcurrentHashMap<String, JsMethodHandler>()

    init {

        JS_METHOD_HANDLERS["openBrowser"] = object : JsMethodHandler {
            override fun handle(
                controller: BaseWebController?,
                jsMessage: JSONObject?,
                callbackId: String?
            ) {
                val url = jsMessage?.optString("param")
                // optString gives an empty string for a missing param, so a missing or empty url
                // reports failure.
                if(url==null || url.isEmpty()){
                    WebUtils.invokeFailed(controller,callbackId)
                }else{
                    IntentLauncher.instance.openBrowser(url)
                    WebUtils.invokeSuccess(controller, callbackId, null)
                }

            }
        }



        JS_METHOD_HANDLERS["openWebview"] = object : JsMethodHandler {
            override fun handle(
                controller: BaseWebController?,
                jsMessage: JSONObject?,
                callbackId: String?
            ) {
                val url = jsMessage?.optString("param")
                if(url!=null && url.isNotEmpty()){
                    val currentActivity = ContextUtils.activity
                    // Falls back to the application context when no activity is current; NEW_TASK
                    // makes that start possible.
                    val intent = if (currentActivity != null) Intent(
                        currentActivity,
                        WebViewActivity::class.java
                    ) else Intent(
                        ContextUtils.application,
                        WebViewActivity::class.java
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("Url", url)
                    if (currentActivity != null) {
                        currentActivity.startActivity(intent)
                    } else {
                        ContextUtils.application!!.startActivity(intent)
                    }
                    WebUtils.invokeSuccess(controller, callbackId, null)
                }else{
                    WebUtils.invokeFailed(controller,callbackId)
                }
            }
        }

        JS_METHOD_HANDLERS["openApp"] = object : JsMethodHandler {
            override fun handle(
                controller: BaseWebController?,
                jsMessage: JSONObject?,
                callbackId: String?
            ) {
                val packageName = jsMessage?.optString("param")
                if(packageName==null || packageName.isEmpty()){
                    WebUtils.invokeFailed(controller,callbackId)
                    return
                }
                try {
                    val launcher = IntentLauncher.instance
                    // A null intent reports failure without starting anything.
                    val intent = launcher.getAppOpenIntent(ContextUtils.application, packageName)
                    if(intent == null){
                        WebUtils.invokeFailed(controller,callbackId)
                    }else{
                        ContextUtils.application?.startActivity(intent)
                        WebUtils.invokeSuccess(controller, callbackId, null)
                    }
                    // Any exception from lookup or start skips this return and reaches the failure
                    // report below.
                    return
                } catch (t: Throwable) {
                }
                WebUtils.invokeFailed(controller,callbackId)
            }
        }

        JS_METHOD_HANDLERS["jsLoaded"] = object : JsMethodHandler {
            override fun handle(
                controller: BaseWebController?,
                jsMessage: JSONObject?,
                callbackId: String?
            ) {
                // Marks the page ready, which lets BaseWebController pass on pause, resume and
                // back-press events.
                controller?.setJsLoaded(true)
                WebUtils.invokeSuccess(controller, callbackId, null)
            }
        }

        JS_METHOD_HANDLERS["dataLoaded"] = object : JsMethodHandler {
            override fun handle(
                controller: BaseWebController?,
                jsMessage: JSONObject?,
                callbackId: String?
            ) {
                // Calls the controller's dataLoaded hook, which does nothing unless a subclass
                // overrides it.
                controller?.dataLoaded()
                WebUtils.invokeSuccess(controller, callbackId, null)
            }
        }

        JS_METHOD_HANDLERS["setCloseVisible"] = object : JsMethodHandler {
            override fun handle(
                controller: BaseWebController?,
                jsMessage: JSONObject?,
                callbackId: String?
            ) {
                // optBoolean reads a missing param as false, so visible is null only when the
                // message is null. Success is reported either way.
                val visible = jsMessage?.optBoolean("param")
                if(visible!=null){
                    controller?.setCloseVisible(visible)
                }
                WebUtils.invokeSuccess(controller, callbackId, null)
            }
        }

        JS_METHOD_HANDLERS["close"] = object : JsMethodHandler {
            override fun handle(
                controller: BaseWebController?,
                jsMessage: JSONObject?,
                callbackId: String?
            ) {
                // Delegates to the controller's JS callback; success is reported even when no
                // controller is given.
                controller?.close()
                WebUtils.invokeSuccess(controller, callbackId, null)
            }
        }

    }




}
