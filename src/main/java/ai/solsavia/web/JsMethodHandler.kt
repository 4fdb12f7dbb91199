package ai.solsavia.web

import org.json.JSONObject

/** A native method a page's script can call by name through the "sdk" bridge. */
fun interface JsMethodHandler {
    fun handle(controller: BaseWebController?, jsMessage: JSONObject?, callbackId: String?)
}
