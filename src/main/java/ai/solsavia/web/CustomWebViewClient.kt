/*
 * Decides which URLs the WebView loads itself and which are handed to the system.
 * processUrlLoading returns false for internal schemes, http, https and URLs without a scheme. It
 * returns true after handling nativebrowser or nativewebview links, Play Store hosts, or any other
 * scheme as an Android intent.
 */
package ai.solsavia.web

import ai.solsavia.code.IntentLauncher
import ai.solsavia.code.ThrowableLogger
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.web.activity.WebViewActivity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import java.util.Locale

class CustomWebViewClient : WebViewClient() {

    private fun processUrlLoading(uri: Uri?):Boolean {
        if (uri != null) {
            val scheme : String? = uri.scheme
            if(scheme != null){
                val scheme1 = scheme.lowercase(Locale.getDefault())
                // Schemes the WebView handles itself, including javascript: and data:, are never
                // turned into intents.
                when (scheme1) {
                    "chrome", "blob", "data", "file", "about", "javascript" -> return false
                }

                // nativewebview://webview?url=
                if ("nativebrowser" == scheme1 || "nativewebview" == scheme1) {
                    try {
                        val query = uri.getQueryParameter("url")
                        // An absent or empty url parameter returns false, so the WebView tries to
                        // load the custom scheme itself.
                        if (!query.isNullOrEmpty()) {
                            // nativebrowser opens the target in an external browser; nativewebview
                            // starts WebViewActivity with the target under the "Url" extra.
                            if (scheme1 == "nativebrowser") {
                                IntentLauncher.instance.openBrowser(query)
                            } else {
                                val currentActivity = ContextUtils.activity
                                val intent = if (currentActivity != null) {
                                    Intent(currentActivity, WebViewActivity::class.java)
                                } else {
                                    Intent(ContextUtils.application, WebViewActivity::class.java)
                                }
                                // NEW_TASK lets the start succeed from the application context as
                                // well; it is set in both cases.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.putExtra("Url", query)
                                if (currentActivity != null) {
                                    currentActivity.startActivity(intent)
                                } else {
                                    ContextUtils.application!!.startActivity(intent)
                                }
                            }
                            return true
                        }
                        return false

                    } catch (t: Throwable) {
                        // After a failure, the URL continues through the Play Store and generic
                        // intent checks below.
                        Log.w("CustomWebViewClient", "nativebrowser error", t)
                    }
                }
                if (uri.host != null && "play.google.com".equals(uri.host, ignoreCase = true)) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.setPackage("com.android.vending")
                        intent.data = uri
                        val currentActivity = ContextUtils.activity
                        if (currentActivity != null) {
                            currentActivity.startActivity(intent)
                        } else {
                            ContextUtils.application!!.startActivity(intent)
                        }
                    } catch (t: Throwable) {
                        ThrowableLogger.logWarning(t, StringBuilder("a openGooglePlay ").append(uri).append(" , error: "))
                    }
                    return true
                }
                // normal scheme
                if (scheme1 == "http" || scheme1 == "https") {
                    return false
                }

                val launcher = IntentLauncher.instance
                try {
                    val uriString = uri.toString()
                    val intent = if (uriString.startsWith("android-app://")) {
                        Intent.parseUri(uriString, Intent.URI_ANDROID_APP_SCHEME)
                    } else {
                        launcher.parseGPIntent(uriString)
                    }
                    if(intent==null){
                        return true
                    }
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // 重置component
                    intent.component = null
                    // The selector is cleared too, so neither a target class nor a selector from
                    // the URI string reaches startIntent.
                    intent.selector = null

                    val uriScheme = uri.scheme!!.lowercase(Locale.getDefault())

                    // market: links are pinned to the Play Store app package.
                    if (uriScheme == "market") {
                        intent.setPackage("com.android.vending")
                    }
                    launcher.startIntent(intent)

                } catch (e: Throwable) {
                    ThrowableLogger.logWarning(e, StringBuilder("a openIntentByUri error: "))
                }
                // Any other non-web scheme is consumed here, whether or not an activity started.
                return true
            }
            return false
        }
        return false
    }

    override fun shouldOverrideUrlLoading(view: android.webkit.WebView?, request: WebResourceRequest?): Boolean {
        if (processUrlLoading(request?.url)){
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }
}
