/*
 * Holds the in-app messaging configuration and decides which campaigns may show for an event.
 * loadConfig parses settings JSON into config, accepting a remote config once and a local one only
 * before anything has loaded. getTriggerCampaigns filters campaigns by event id, the global show
 * delay, per-campaign caps and filter conditions, and returns an empty list on any error.
 * showPreview fetches one message by id on an executor and passes it to InAppController.
 */
package ai.solsavia.code

import ai.solsavia.analyse.core.RequestBuilder
import ai.solsavia.analyse.core.SDKConfiguration
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.common.utils.SPUtils
import ai.solsavia.common.utils.http.BaseRequest
import ai.solsavia.common.utils.isNullOrEmpty
import org.json.JSONArray
import org.json.JSONObject

internal class InAppRepository {
    val config = InAppConfigEntity()
    /**
     * Set once a config with a campaign array loads; it blocks later local loads while still
     * letting one remote load replace a local one.
     */
    private var configLoaded = false

    @Synchronized
    fun loadConfig(settings: JSONObject?, fromRemote: Boolean) {
        if (settings.isNullOrEmpty()) return
        if (settings!!.length() == 0) return
        // 配置来自远程，已经加载过远程的配置，不执行
        if (fromRemote && config.fromRemote) {
            logD("InApp.InAppRepository loadConfig return, load remote config already")
            return
        }

        // 配置来自本地，已经加载过配置，不执行
        if (!fromRemote && configLoaded) {
            return
        }

        with(config) {
            // A missing key reads as 0 through optInt, which effectively turns off the global
            // delay in canShowCampaign.
            delay = settings.optInt("delay")

            settings.optJSONArray("dndp")?.let {
                // An absent or empty list keeps the previous opt-out set; blank page names are
                // skipped.
                if (it.isNullOrEmpty()) return@let
                val optOut = mutableSetOf<String>()
                for (i in 0 until it.length()) {
                    val page = it.optString(i)
                    if (page.isNullOrEmpty()) continue
                    optOut.add(page)
                }
                inAppOptOut = optOut
            }

            // Without a cs array the method returns here after updating delay and opt-out pages,
            // leaving configLoaded and fromRemote unchanged, so a later call can still load.
            val cs = settings.optJSONArray("cs") ?: return
            // Entries that are not objects or lack an eid are dropped; the rest are keyed by id,
            // so when ids repeat the last entry wins.
            campaigns = (0 until cs.length()).mapNotNull { i ->
                val item = cs.optJSONObject(i) ?: return@mapNotNull null
                val eid = item.optString("eid")
                if (eid.isNullOrEmpty()) return@mapNotNull null

                val id = item.optLong("id")
                val name = item.optString("name")
                val dCap = item.optInt("dCap")
                val delay = item.optInt("delay")
                val iggd = item.optInt("iggd")
                val prio = item.optInt("prio")
                val fo = item.optString("fo")
                val fs = item.optJSONArray("fs")
                val rh = item.optInt("rh")
                val iggdnd = item.optInt("iggdnd")

                InAppCampaignEntity(id, name, dCap, delay, iggd, eid, prio, fo, fs, rh, iggdnd, null, null, null)
            }.associateBy { it.id }

            this.fromRemote = fromRemote
        }
        configLoaded = true
    }

    fun showPreview(previewId: String) {
        ExecutorUtils.execute {
            showPreviewInApp(previewId)
        }
    }

    private fun showPreviewInApp(messageId: String) {
        logD("InApp.InAppRepository showPreviewInApp: $messageId, current activity: ${ContextUtils.activity}")
        val response = kotlin.runCatching {
            // Any network or parsing failure is printed and gives null, so nothing is shown.
            InAppCampaignRequest.client.parseResponse(
                BaseRequest.get(
                    SDKConfiguration.getHost() + "/iam/preview?id=$messageId",
                    RequestBuilder.headers, true)
            )
        }.onFailure {
            it.printStackTrace()
        }.getOrNull()

        response?.let { InAppController.showInApp(true, it) }
    }

    fun getTriggerCampaigns(eid: String, eventAttrs: JSONObject?): List<InAppCampaignEntity> {
        return kotlin.runCatching {
            val campaigns = config.campaigns
            if (campaigns.isNullOrEmpty()) {
                logD("InApp.InAppRepository getTriggerCampaigns for $eid return: campaigns is empty")
                // runCatching is inline, so this return leaves getTriggerCampaigns directly.
                return emptyList()
            }

            // The eid check runs first, so canShowCampaign, which logs and reads stored state,
            // runs only for matching campaigns; campaigns without filters pass without evaluation.
            campaigns.values.mapNotNull { camp ->
                if (camp.eid != eid || !canShowCampaign(camp)) {
                    null

                } else if (camp.fs.isNullOrEmpty()) {
                    camp

                } else {
                    if (!evaluateTriggerCondition(eid, camp.fo.orEmpty(), camp.fs, eventAttrs)) null
                    else camp
                }
            }.toList()

        }.onFailure {
            logW("InApp.InAppRepository getTriggerCampaigns for $eid error: ${it.message}"
            )
        }.getOrDefault(emptyList())
    }

    fun getCampaign(id: Long): InAppCampaignEntity? {
        val camp = config.campaigns?.get(id)
        if (camp == null) logD("InApp.InAppRepository can show campaign for $id failed, campaign not found")
        return camp
    }

    private fun canShowCampaign(campaign: InAppCampaignEntity): Boolean {
        val canShow: Boolean
        val utils = InAppCapUtils.instance
        val gDelay = config.delay
        // An iggd of 1 skips the global delay and checks only the campaign's own caps.
        if (campaign.iggd ==  1) {
            logD("InApp.CapUtils check can show campaign ${campaign.id}, ignore global delay, check campaign cap")
            canShow = utils.canShow(campaign)

        } else {
            val lastShowTime = SPUtils.getLong("iam_last_show", 0L)
            logD("InApp.CapUtils check can show campaign ${campaign.id} " +
                    "global cap delay: $gDelay minutes, " +
                    "last show time: $lastShowTime")
            // The delay is in minutes. With delay 5 the window is 300000 ms, so a message shown
            // 200000 ms ago blocks this one. An unset stored time of 0 makes the elapsed time
            // huge, so the check passes.
            canShow = if (System.currentTimeMillis() - lastShowTime <= gDelay * 60 * 1000L) {
                logW("InApp.CapUtils check can show campaign ${campaign.id} " +
                        "global cap false, try later after $gDelay minutes")
                false
            } else {
                utils.canShow(campaign)
            }
        }
        logD("InApp.InAppRepository can show in app message for campaignId: ${campaign.id}, name: ${campaign.name}, " +
                "canShow: $canShow")
        return canShow
    }

    private fun evaluateTriggerCondition(eid: String, fo: String, fs: JSONArray?, evtAttrs: JSONObject?): Boolean {
        return try {
            logD("InApp.InAppRepository evaluateTriggerCondition() : FilterOperator: $fo, Attribute for evaluation: $evtAttrs")
            if (fs.isNullOrEmpty()) return true
            InAppConditions.evaluate(eid, fo, fs, evtAttrs)

        } catch (throwable: Throwable) {
            ThrowableLogger.logWarning(
                throwable,
                StringBuilder("InApp.InAppRepository evaluateTriggerCondition() : Error while evaluating condition: $fs, "))
            // A condition that throws is logged and counts as not matching, so the campaign is
            // skipped rather than shown.
            false
        }
    }
}
