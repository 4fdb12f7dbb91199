package ai.solsavia.web

import ai.solsavia.code.WebCloseCallback
import android.content.Context
import android.webkit.WebChromeClient

/** The web controller of WebViewActivity: SDK link handling, the "sdk" bridge, close by script. */
class CustomWebController(context: Context, callback: WebCloseCallback) : BaseWebController(context) {
    init {
        setWebViewClient(CustomWebViewClient())
        setWebChromeClient(WebChromeClient())
        addJavascriptInterface(BaseJsBridge(this))
        setJsCallback(callback)
    }
}
