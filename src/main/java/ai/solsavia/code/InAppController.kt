package ai.solsavia.code

import ai.solsavia.common.LifecycleManager
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.push.iam.InAppMessageManager
import ai.solsavia.web.BaseJsBridge
import ai.solsavia.web.BaseWebController
import ai.solsavia.web.CustomWebViewClient
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Owns the in-app WebView: loads the campaign HTML, shows it over the current activity after its
 * delay (a banner once the page has told its height), reports shown / dismissed, hides on close.
 */
internal class InAppController private constructor(context: Context) : BaseWebController(context) {

    companion object {
        /** One in-app message at a time. */
        val showing = AtomicBoolean(false)

        private var controller: InAppController? = null

        fun showInApp(fromPreview: Boolean, detail: InAppDetailEntity) {
            ExecutorUtils.runOnUiThread {
                val app = ContextUtils.getApplication() ?: return@runOnUiThread
                val c = controller ?: InAppController(app).also { controller = it }
                c.show(fromPreview, detail)
            }
        }
    }

    val handler = Handler(Looper.getMainLooper())
    val hideRunnable = Runnable { hide() }
    var bannerHeight = 0
    var onBannerHeightChanged: (() -> Unit)? = null
    var overlay: AnimatedOverlayView? = null
    var isPreview = false
    var campaignId = 0L
    private var detail: InAppDetailEntity? = null

    init {
        JsHandlers.register()
        setWebViewClient(CustomWebViewClient())
        addJavascriptInterface(BaseJsBridge(this))
    }

    fun show(fromPreview: Boolean, detail: InAppDetailEntity) {
        val activity = LifecycleManager.getActivity()
        if (activity == null || showing.get()) {
            logW("InApp.IAMController show return, no activity or another one is showing, campaignId: ${detail.id}")
            return
        }
        isPreview = fromPreview
        campaignId = detail.id
        this.detail = detail
        bannerHeight = 0
        val task = InAppShowTask(this, detail, detail.id, activity)
        val showLater = {
            handler.postDelayed({
                task()
                if (overlay?.parent != null) onResult(true, detail.anim.animIn)
            }, detail.delay * 1000L)
        }
        // A banner's size comes from its page (setIamBannerHeight); a full-screen one needs none.
        onBannerHeightChanged = if (detail.type == 0) ({ onBannerHeightChanged = null; showLater() }) else null
        loadDataWithBaseURL(detail.base, detail.html, "text/html", "utf-8", null)
        if (detail.type != 0) showLater()
    }

    /** Lays the WebView out to fill the overlay it is about to join. */
    fun prepare(type: Int, pos: Int) {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    /** After a show attempt: a shown message is reported; a failed one is dropped. */
    fun onResult(ok: Boolean, anim: TransitionType) {
        if (ok) InAppMessageManager.getInstance().onInAppMessageShown(isPreview, campaignId)
        else logW("InApp.IAMController show failed, campaignId: $campaignId, anim: $anim")
    }

    /** The page's "close": hides with the out animation, then reports the dismissal. */
    override fun close() {
        handler.post(hideRunnable)
    }

    fun hide() {
        val view = overlay ?: return
        overlay = null
        view.hideWithAnimation(detail?.anim?.animOut ?: TransitionType.NONE) {
            showing.set(false)
            InAppMessageManager.getInstance().onInAppMessageDismissed(isPreview, campaignId)
        }
    }
}
