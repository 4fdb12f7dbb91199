/*
 * Wraps one BaseWebView and tracks its status, URL and close-button visibility. Pages reach it
 * through a bridge registered under the JavaScript name "sdk". Once the page reports it has loaded
 * (isJsLoaded), pause, resume and back-press are passed to the page through
 * WebUtils.reportWvEvent; before that they are skipped. close delegates to the attached
 * BaseJsCallback. setCloseVisible also delegates to it, but only when that callback is a
 * WebCloseCallback. destroy sets DESTROY and destroys the view, so no other call should follow it.
 */
package ai.solsavia.web

import ai.solsavia.code.WebCloseCallback
import ai.solsavia.web.utils.WebUtils
import android.app.Activity
import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

/**
 * 纯 WebView 容器
 */
open class BaseWebController(context: Context) {

    private val mWebView = BaseWebView(context)
    @JvmField
    var mUrl: String? = null
    private var mJsCallback: BaseJsCallback? = null
    @JvmField
    var mStatus: ControllerStatus = ControllerStatus.INVISIBLE

    private var isCloseBtnVisible = true

    val isCloseVisible:Boolean
    get() = isCloseBtnVisible


    val context: Context
        get() = mWebView.context

    val webView: BaseWebView
        get() = mWebView

    fun addJavascriptInterface(baseJsBridge: BaseJsBridge?) {
        if (baseJsBridge != null) {
            // Pages see the bridge as a JavaScript object named "sdk"; a null bridge is ignored.
            mWebView.addJavascriptInterface(baseJsBridge, "sdk")
        }
    }

    @JvmField
    var isJsLoaded: Boolean = false

    /**
     * Does nothing when no callback has been set.
     */
    open fun close() {
        mJsCallback?.close()
    }

    open fun dataLoaded() {
    }

    fun destroy() {
        mStatus = ControllerStatus.DESTROY
        mWebView.webChromeClient = null
        mWebView.destroy()

    }

    fun loadDataWithBaseURL(
        baseUrl: String?,
        data: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    fun loadUrl(url: String?) {
        // A null url is ignored and leaves mUrl unchanged.
        if (url != null) {
            mUrl = url
            mWebView.loadUrl(url)
        }

    }

    open fun onBackPressed() {
        if (isJsLoaded) {
            WebUtils.reportWvEvent(this,"wv.onBackPress")
        }
    }

    /**
     * Before jsLoaded arrives, mStatus keeps its previous value instead of becoming PAUSE;
     * onResume works the same way.
     */
    open fun onPause(activity: Activity?) {
        if (isJsLoaded) {
            mStatus = ControllerStatus.PAUSE
            WebUtils.reportWvEvent(this,"wv.pause")
        }
    }

    open fun onResume(activity: Activity?) {
        if (isJsLoaded) {
            mStatus = ControllerStatus.RESUME
            WebUtils.reportWvEvent(this,"wv.resume")
        }
    }

    fun setJsCallback(baseJsCallback: BaseJsCallback?) {
        mJsCallback = baseJsCallback
    }

    open fun setJsLoaded(isJsLoaded: Boolean) {
        this.isJsLoaded = isJsLoaded
    }

    fun setWebChromeClient(webChromeClient: WebChromeClient?) {
        if (webChromeClient != null) {
            mWebView.webChromeClient = webChromeClient
        }
    }

    fun setWebViewClient(client: WebViewClient?) {
        if (client != null) {
            mWebView.webViewClient = client
        }
    }

    open fun setCloseVisible(visible:Boolean){
       // The flag is stored even without a WebCloseCallback, so isCloseVisible always shows the
       // last requested value.
       isCloseBtnVisible = visible
        val callback = this.mJsCallback
        if (callback is WebCloseCallback){
            callback.setCloseVisible(visible)
        }
    }
}
