/*
 * Decides whether an in-app campaign may be shown again, using a per-campaign JSON record that
 * SPUtils stores under "iam_campaign_info_" plus the campaign id. canShow loads that record and
 * applies two caps. The first is a minimum delay, in seconds, since the last show. The second is a
 * per-day limit that counts only when the last show fell on today's date.
 */
package ai.solsavia.code

import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.SPUtils

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

internal object InAppCapUtils {
    val instance = CapChecker()

    internal class CapChecker {
        fun canShow(campaign: InAppCampaignEntity): Boolean {
            "InApp.CapUtils check can show campaign: $campaign".logD()
            // With no stored record, the campaign has no show history, so it may show.
            val campaignInfo = loadCampaignInfo(campaign.id) ?: return true
            val delayMs = campaignInfo.lastShowTime
            val curMs = System.currentTimeMillis()
            // The delay is in seconds. For example, a delay of 60 with the last show 30000 ms ago
            // gives 30000 <= 60000, so the campaign is blocked.
            if (campaign.delay > 0 && (curMs - delayMs) <= campaign.delay * 1000L) {
                "InApp.CapUtils can show campaign ${campaign.id} cap false, try later after ${campaign.delay} seconds".logW()
                return false
            }
            // The day count applies only when lastShowTime is today; a last show on an earlier
            // date lets the campaign through whatever dayShowCount holds.
            if (campaign.dCap > 0 && isSameDay(delayMs) && campaignInfo.dayShowCount >= campaign.dCap) {
                "InApp.CapUtils can show campaign ${campaign.id} cap false, campaign day cap: ${campaign.dCap}, campaign day show count : ${campaignInfo.dayShowCount}, try tomorrow".logW()
                return false
            }
            return true
        }

        @Suppress("TooGenericExceptionCaught", "SwallowedException")
        fun isSameDay(time: Long): Boolean {
            try {
                val firstDate = Date(time)
                val secondDate = Date()
                // Compares yyyyMMdd strings in the default time zone, so "same day" means the same
                // local calendar date.
                val sdf = SimpleDateFormat("yyyyMMdd")
                return sdf.format(firstDate) == sdf.format(secondDate)
            } catch (e: Throwable) {
                return false
            }
        }

        @Suppress("TooGenericExceptionCaught")
        fun loadCampaignInfo(campaignId: Long): InAppCampaignData? {
            val campaignInfo = SPUtils.getString("iam_campaign_info_$campaignId", "")
            if (campaignInfo.isNullOrEmpty()) {
                return null
            }

            return try {
                // Missing keys default to 0 through the opt getters; malformed JSON is logged and
                // returns null, which canShow treats as no record.
                val jsonObject = JSONObject(campaignInfo)
                InAppCampaignData(
                    campaignId = jsonObject.optLong("campaignId"),
                    showCount = jsonObject.optInt("showCount"),
                    lastShowTime = jsonObject.optLong("lastShowTime"),
                    dayShowCount = jsonObject.optInt("dayShowCount")
                )
            } catch (e: Throwable) {
                "InAppData fromJson failed: $campaignInfo".logW()
                null
            }
        }
    }
}
