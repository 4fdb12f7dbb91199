package ai.solsavia.web

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.webkit.WebView

/** The SDK's WebView: script and DOM storage on, transparent background. */
@SuppressLint("SetJavaScriptEnabled")
class BaseWebView(context: Context) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        setBackgroundColor(Color.TRANSPARENT)
    }
}
