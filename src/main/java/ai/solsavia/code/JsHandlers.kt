/*
 * Adds two named JavaScript bridge handlers to JsMethods when register() is called, so it must run
 * before a page calls either name. The click handler passes the controller's preview flag,
 * campaign id and the payload's param object to InAppMessageManager, then answers success. The
 * banner handler stores the reported height on an InAppController, runs its change callback and
 * answers success, or answers failure for any other controller.
 */
package ai.solsavia.code

import ai.solsavia.common.log.logD
import ai.solsavia.push.iam.InAppMessageManager
import ai.solsavia.web.JsMethodHandler
import ai.solsavia.web.JsMethods
import ai.solsavia.web.utils.WebUtils

class JsHandlers {

    companion object Registrar {

        fun register() {

            JsMethods.addJsMethodHandler("iamClick", JsMethodHandler { controller, json, jsCallbackId ->
                val inAppController = controller as InAppController
                // Asserts the payload is present, so a null payload throws before the click is
                // reported or any answer is sent.
                json!!
                // push event
                InAppMessageManager.getInstance().onInAppMessageClicked(inAppController.isPreview, inAppController.campaignId, json.optJSONObject("param"))
                // callback result
                WebUtils.invokeSuccess(controller, jsCallbackId, null)
            })

            JsMethods.addJsMethodHandler("setIamBannerHeight", JsMethodHandler { controller, json, jsCallbackId ->
                if (controller is InAppController) {
                    // A missing payload or param gives height 0.
                    val height = json?.optInt("param") ?: 0
                    logD("InApp.IAMController setBannerHeight: $height")
                    controller.bannerHeight = height
                    // The callback runs after the height is stored, so it can read the new value.
                    controller.onBannerHeightChanged?.invoke()
                    WebUtils.invokeSuccess(controller, jsCallbackId, null)
                } else {
                    WebUtils.invokeFailed(controller, jsCallbackId)
                }
            })
        }
    }
}
