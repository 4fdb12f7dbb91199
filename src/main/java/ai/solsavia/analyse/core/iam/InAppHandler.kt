package ai.solsavia.analyse.core.iam

import org.json.JSONObject

/** Link from analytics to the in-app module: every tracked event is offered to it. */
interface InAppHandler {
    fun showInAppIfPossible(eventName: String?, properties: JSONObject?, metaInfo: JSONObject?)
}
