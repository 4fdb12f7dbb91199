package ai.solsavia.push.iam

import ai.solsavia.analyse.core.iam.InAppHandler
import org.json.JSONObject

/** The in-app module as analytics loads it: hands every event to the InAppMessageManager singleton. */
class InAppMessageImpl : InAppHandler {
    override fun showInAppIfPossible(eventName: String?, properties: JSONObject?, metaInfo: JSONObject?) {
        InAppMessageManager.getInstance().showInAppIfPossible(eventName, properties, metaInfo)
    }
}
