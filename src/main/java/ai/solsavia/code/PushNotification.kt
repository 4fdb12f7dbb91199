/*
 * Builds a notification model from a JSON payload during construction and exposes read-only fields
 * for the id, text, images, channel and a content-available flag. Absent keys fall back to the
 * defaults of the optX calls. A parse failure is logged, and fields assigned before it keep their
 * values.
 */
package ai.solsavia.code

import ai.solsavia.common.log.sLogW
import kotlin.random.Random
import org.json.JSONObject

internal class PushNotification(json: JSONObject) {
    var campaignExpire: Long? = 0L

    var notificationId: Int = 0
        private set
    var campaignId: Long? = null
        private set
    var title: String? = null
        private set
    var alert: String? = null
        private set
    var summary: String? = null
        private set
    var largeIcon: String? = null
        private set
    var bigImage: String? = null
        private set
    var channelId: String? = "SolsaVia"
        private set
    var channelName: String? = "General"
        private set
    var contentAvailable: Boolean = false
        private set

    init {
        parse(json)
    }

    fun parse(json: JSONObject) {
        try {
            // The Long sum is truncated to its low 32 bits, so the id can be negative and is only
            // likely, not certain, to differ between notifications.
            notificationId = (System.currentTimeMillis() + Random.nextInt()).toInt()

            // optLong yields 0 for an absent key, so campaignId is never null after parsing,
            // despite its nullable type.
            campaignId = json.optLong("campaign_id")
            val campaignSubId = json.optLong("campaign_sub_id")
            val campaignName = json.optString("campaign_name")
            campaignExpire = json.optLong("campaign_expire")

            // content
            alert = json.optString("alert")
            title = json.optString("title")
            summary = json.optString("summary")
            // An absent key gives the stated default, while plain optString on the other keys
            // gives an empty string rather than null.
            channelId = json.optString("channel_id", "SolsaVia")
            channelName = json.optString("channel_name", "General")

            val type = json.optInt("type", -1)
            val url = json.optString("url")
            // The text must equal "1": a numeric 1 also passes because optString converts it to
            // text, but true does not.
            contentAvailable = "1" == json.optString("content_available")
            val custom = json.optString("custom")
            bigImage = json.optString("big_image")
            largeIcon = json.optString("large_icon")
            val journeyId = json.optLong("journey_id")
            val journeySubId = json.optLong("journey_sub_id")
            val triggerId = json.optLong("trigger_id")

        } catch (t: Throwable) {
            // Throwable is caught so that a malformed payload never escapes the constructor.
            sLogW("PusNotification parse error: ${t.message}")
        }
    }
}
