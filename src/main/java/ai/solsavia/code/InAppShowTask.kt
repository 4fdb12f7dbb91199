/*
 * Displays an in-app message as an overlay on an activity. Invoking the task cancels the
 * controller's queued hideRunnable, then builds the overlay on the UI thread. showBanner reports
 * failure through controller.onResult if a type-0 message has no positive bannerHeight, or if the
 * shared InAppController.showing flag is set. Otherwise it sets the flag, wraps the controller's
 * WebView in a new overlay, then sizes, places and animates it.
 */
package ai.solsavia.code

import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.common.utils.ScreenUtils
import android.app.Activity
import android.view.View
import android.widget.FrameLayout

internal class InAppShowTask(private val controller: InAppController, private val message: InAppDetailEntity, private val campaignId: Long, private val activity: Activity) : () -> Unit {
    override fun invoke() =  show()

    fun show() {
        controller.handler.removeCallbacks(controller.hideRunnable)
        ExecutorUtils.runOnUiThread {
            showBanner(message, controller, campaignId, activity)
        }
    }

    companion object {
         fun showBanner(
            iamMessage: InAppDetailEntity,
            controller: InAppController,
            campaignId: Long,
            activity: Activity
        ) {
            if (iamMessage.type == 0 && controller.bannerHeight <= 0) {
                logW("InApp.IAMController banner show failed, height is 0, campaignId: $campaignId")
                controller.onResult(false, TransitionType.NONE)
                return
            }

            if (InAppController.showing.get()) {
                logW("InApp.IAMController banner show failed, another one will show, campaignId: $campaignId")
                controller.onResult(false, TransitionType.NONE)
                return
            }
            // The flag is set before the overlay is built, so a second call arriving meanwhile is
            // turned away by the check above.
            InAppController.showing.set(true)
            controller.overlay = AnimatedOverlayView(controller.context)
            controller.prepare(iamMessage.type, iamMessage.displayCount)
            controller.overlay?.addView(controller.webView)

            val overlay = controller.overlay ?: return
            val animId =  iamMessage.anim.animIn
            // A type-0 banner is 360 dp wide and bannerHeight dp tall, converted with dip2px;
            // other types use -1 (MATCH_PARENT) and fill the root.
            val width = if (iamMessage.type == 0) ScreenUtils.dip2px(controller.context, 360.0f) else -1
            val height = if (iamMessage.type == 0) ScreenUtils.dip2px(controller.context, controller.bannerHeight) else -1

            val params = FrameLayout.LayoutParams(width, height)
            if (iamMessage.type == 0) {
                // A displayCount of 0 pairs gravity 48 with a top margin; any other value pairs 80
                // with a bottom margin. Both are or-ed with 1, and retryCount, in dp, sets the
                // margin size.
                params.gravity = (if (iamMessage.displayCount == 0) 48 else 80) or 1
                if (iamMessage.displayCount == 0) {
                    params.topMargin = ScreenUtils.dip2px(controller.context, iamMessage.retryCount.toFloat())
                } else {
                    params.bottomMargin = ScreenUtils.dip2px(controller.context, iamMessage.retryCount.toFloat())
                }
            }
            try {
                // The overlay is added to the root view above the content view, cast to
                // FrameLayout. A failed lookup, cast or add is logged, and removeFromParent is
                // called on the overlay.
                val root = activity.window.decorView.findViewById<View>(android.R.id.content)!!.rootView as FrameLayout
                root.addView(overlay, params)
                overlay.playAnimation(animId)
            } catch (e: Throwable) {
                e.printStackTrace()
                logW("InAppMessageView display inApp error ${e.message}")
                overlay.removeFromParent()
            }
        }
    }
}
