package ai.solsavia.push.iam

import ai.solsavia.push.iam.model.InAppAction
import ai.solsavia.push.iam.model.InAppCampaign

/** Host callbacks for in-app messages; each defaults to doing nothing. */
open class InAppMessageListener {
    open fun onInAppMessageShown(campaign: InAppCampaign) { }

    open fun onInAppMessageClicked(campaign: InAppCampaign, action: InAppAction) { }

    open fun onInAppMessageDismissed(campaign: InAppCampaign) { }

    open fun handleInAppMessageCustomAction(customData: Map<String, Any>?) { }
}
