/*
 * Decides whether a tracked event should show an in-app message, then handles the shown, clicked
 * and dismissed callbacks as a singleton. showInAppIfPossible loads the campaign config into the
 * repository and finds the campaigns the event triggers. It asks the server which one to show,
 * copies that campaign's journey and trigger ids back into the cached entry, then passes the
 * detail to InAppController. Each callback resolves the campaign through createCampaign, which for
 * non-preview campaigns tracks an internal event carrying those cached ids, and then notifies
 * listeners through ExecutorUtils.runOnUiThread. The shown callback also saves per-campaign and
 * global display counters in shared preferences.
 */
package ai.solsavia.push.iam

import ai.solsavia.analyse.core.AnalyseManager
import ai.solsavia.analyse.core.InitManager
import ai.solsavia.analyse.core.db.CampaignManager
import ai.solsavia.analyse.core.iam.InAppHandler
import ai.solsavia.analyse.util.SingleThreadUtils
import ai.solsavia.code.ActionHandler
import ai.solsavia.code.InAppCampaignData
import ai.solsavia.code.InAppCampaignRequest
import ai.solsavia.code.InAppCapUtils
import ai.solsavia.code.InAppController
import ai.solsavia.code.InAppRepository
import ai.solsavia.code.NotificationPermissionHandler
import ai.solsavia.code.ThrowableLogger
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.common.utils.SPUtils
import ai.solsavia.common.utils.isNullOrEmpty
import ai.solsavia.push.EmPush
import ai.solsavia.push.iam.model.InAppAction
import ai.solsavia.push.iam.model.InAppCampaign
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class InAppMessageManager : InAppHandler {
    companion object {
        /**
         * Synchronized lazy init means concurrent first calls to getInstance still create only one
         * manager.
         */
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { InAppMessageManager() }
        @JvmStatic
        @JvmName("sharedInstance")
        fun getInstance(): InAppMessageManager = instance
    }

    /**
     * showInAppIfPossible refreshes this repository and createCampaign reads from it, so ids
     * written back during triggering reach the tracking properties of later callbacks.
     */
    internal val repository = InAppRepository()
    /**
     * Copy-on-write lets listeners be added or removed while the runOnUiThread loops iterate over
     * a snapshot.
     */
    val listeners = CopyOnWriteArrayList<InAppMessageListener>()

    val isShowing = AtomicBoolean(false)

    /**
     * Only showInAppIfPossible checks this flag; the lifecycle callbacks still run when it is
     * false.
     */
    var enabled: Boolean = true

    /**
     * 根据埋点事件匹配应用内消息活动，满足触发条件时展示
     * @param eventId 埋点事件 ID
     * @param eventData 埋点属性
     */
    override fun showInAppIfPossible(
            eventId: String?,
            eventData: JSONObject?,
            extraData: JSONObject?,
    ) {
        if (!enabled) {
            logD("InApp.InAppMessageManager show in app return, in app message is not enabled, eid: $eventId")
            return
        }
        // A null or empty event id does nothing.
        if (eventId != null) {
            try {
                if (eventId.isNotEmpty()) {
                    val initConfig = InitManager.getInstance().initConfig
                    // With a null or empty iamConfig nothing is loaded or shown; the !! below
                    // relies on this check having passed.
                    if (!(initConfig?.iamConfig).isNullOrEmpty()) {
                        repository.loadConfig(initConfig!!.iamConfig, initConfig.isRemoteCache())
                        val triggerCampaigns = repository.getTriggerCampaigns(eventId, eventData)
                        if (triggerCampaigns.isEmpty()) {
                            logD("InApp.InAppRepository triggerInApp return, event name $eventId  triggerCampaigns is empty")
                        } else {
                            // Matched campaigns with ids 3 and 7 go out as "3,7" in a single
                            // request, and the server answers with one detail or null, so nothing
                            // is shown on null.
                            val campaignIds = triggerCampaigns.map { it.id }.joinToString(",")
                            val detail = InAppCampaignRequest.client.postCampaignEvent(campaignIds, extraData)
                            if (detail != null) {
                                // Write-back happens only if the cached map is non-empty; a detail
                                // id missing from the map leaves every entry unchanged through the
                                // safe calls.
                                val campaignMap = repository.config.campaigns
                                if (campaignMap != null && campaignMap.isNotEmpty()) {
                                    // 将选中活动的旅程与触发信息写回缓存，供后续埋点使用
                                    val campaignEntity = campaignMap[detail.id]
                                    campaignEntity?.journeyId = detail.journeyId
                                    campaignEntity?.journeySubId = detail.journeySubId
                                    campaignEntity?.triggerId = detail.triggerId
                                }
                                InAppController.showInApp(false, detail)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // Any failure while loading, matching, requesting or displaying is logged here and
                // swallowed.
                ThrowableLogger.logWarning(e, StringBuilder().append("InApp.InAppRepository showInAppIfPossible error: "))
            }
        }
    }

    fun onInAppMessageClicked(
            fromPreview: Boolean,
            campaignId: Long,
            data: JSONObject?,
    ) {
        logD("InApp.InAppMessageManager onInAppMessageClicked campaign id: $campaignId, data: $data")
        // Clicks pass schedule as false, so no re-show time is stored; an unresolved non-preview
        // campaign ends here with no listener calls and no action.
        val campaign = createCampaign(fromPreview, campaignId, "#iam_clicked", false)
        if (campaign == null) {
            return
        }
        // The raw kvs string, null when data is null, is forwarded to each ActionHandler
        // navigation call.
        val kvsList = data?.optString("kvs")
        val inAppAction = InAppAction.create(data)
        // Listener notification is handed to runOnUiThread, while the action dispatch below
        // continues on the calling thread.
        ExecutorUtils.runOnUiThread {
            for (listener in listeners) {
                listener.onInAppMessageClicked(campaign, inAppAction)
            }
        }
        // Custom actions go back to listeners via handleCustomAction, and deeplink and navigate
        // both use the url but through different ActionHandler methods. Any other action type only
        // reaches the listeners.
        if (inAppAction.actionType == EmPush.ActionType.ACTION_CUSTOM.value) {
            handleCustomAction(inAppAction)
        } else if (inAppAction.actionType == EmPush.ActionType.ACTION_DEEPLINK.value) {
            ActionHandler.getInstance().openUrl(ContextUtils.activity, inAppAction.url, kvsList)
        } else if (inAppAction.actionType == EmPush.ActionType.ACTION_OPEN_APP.value) {
            ActionHandler.getInstance().openLauncherApp(ContextUtils.activity, kvsList)
        } else if (inAppAction.actionType == EmPush.ActionType.ACTION_NAVIGATE.value) {
            ActionHandler.getInstance().openDeeplink(ContextUtils.activity, inAppAction.url, kvsList)
        } else if (inAppAction.actionType == EmPush.ActionType.ACTION_NAVIGATE_NOTIFICATION_SETTINGS.value) {
            NotificationPermissionHandler.settingsOpener.openSettings()
        }
    }

    fun onInAppMessageShown(
            fromPreview: Boolean,
            campaignId: Long,
    ) {
        logD("InApp.InAppMessageManager onInAppMessageShown campaign id: $campaignId")
        // Set before the campaign lookup, so it stays true even when the campaign cannot be
        // resolved.
        isShowing.set(true)
        // schedule is true here, so createCampaign stores a re-show time when the campaign's rh is
        // positive.
        val campaign = createCampaign(fromPreview, campaignId, "#iam_shown", true)
        if (campaign == null) {
            return
        }
        try {
            // A saved record with showCount 4 and dayShowCount 2, last shown today, becomes 5 and
            // 3; if it was last shown on an earlier day, it becomes 5 and 1.
            val showRecord = InAppCapUtils.instance.loadCampaignInfo(campaignId) ?: InAppCampaignData()
            showRecord.campaignId = campaignId
            showRecord.showCount++
            if (InAppCapUtils.instance.isSameDay(showRecord.lastShowTime)) {
                showRecord.dayShowCount++
            } else {
                showRecord.dayShowCount = 1
            }
            // Updated only after the isSameDay check, so that check compares against the previous
            // show.
            showRecord.lastShowTime = System.currentTimeMillis()
            val toJson = JSONObject()
            toJson.put("campaignId", showRecord.campaignId)
            toJson.put("showCount", showRecord.showCount)
            toJson.put("lastShowTime", showRecord.lastShowTime)
            toJson.put("dayShowCount", showRecord.dayShowCount)
            val json = toJson.toString()
            // The per-campaign record is saved under a key built from the id, and the global show
            // count is read, incremented and written back.
            SPUtils.putString("iam_campaign_info_$campaignId", json)
            SPUtils.putLong("iam_last_show", System.currentTimeMillis())
            SPUtils.putInt("iam_show_count", SPUtils.getInt("iam_show_count", 0) + 1)
        } catch (e: Throwable) {
            // 展示记录保存失败时忽略，不影响回调通知
        }
        // Listeners are notified even if saving the counters failed.
        ExecutorUtils.runOnUiThread {
            for (listener in listeners) {
                listener.onInAppMessageShown(campaign)
            }
        }
    }

    fun onInAppMessageDismissed(
            fromPreview: Boolean,
            campaignId: Long,
    ) {
        logD("InApp.InAppMessageManager onInAppMessageDismissed campaign id: $campaignId")
        // Cleared before the lookup, so a dismissal always resets the flag.
        isShowing.set(false)
        val campaign = createCampaign(fromPreview, campaignId, "#iam_closed", false)
        if (campaign == null) {
            return
        }
        ExecutorUtils.runOnUiThread {
            for (listener in listeners) {
                listener.onInAppMessageDismissed(campaign)
            }
        }
    }

    /**
     * Forwards customData unchanged to every registered listener; onInAppMessageClicked calls it
     * for custom action types.
     */
    fun handleCustomAction(action: InAppAction) {
        logD("InApp.InAppMessageManager handleInAppCustomAction: ${action.customData}")
        ExecutorUtils.runOnUiThread {
            for (listener in listeners) {
                listener.handleInAppMessageCustomAction(action.customData)
            }
        }
    }

    fun createCampaign(
            fromPreview: Boolean,
            campaignId: Long,
            eventName: String,
            schedule: Boolean,
    ): InAppCampaign? {
        // Preview campaigns get an empty name and skip the repository, tracking and scheduling.
        if (fromPreview) {
            return InAppCampaign(campaignId, "")
        }
        val campaignEntityInDb = repository.getCampaign(campaignId)
        if (campaignEntityInDb != null) {
            // rh is in hours and the stored time is in epoch seconds: rh 24 with now at 1,000,000
            // gives 1,000,000 + 86,400 = 1,086,400. The insert runs on the SingleThreadUtils
            // executor.
            if (schedule && campaignEntityInDb.rh > 0) {
                SingleThreadUtils.execute {
                    val now = System.currentTimeMillis() / 1000L
                    CampaignManager.insert(campaignId, campaignEntityInDb.rh * 60 * 60L + now)
                }
            }
            try {
                val innerTrackProperties = JSONObject()
                innerTrackProperties.put("#campaign_id", campaignEntityInDb.id.toString())
                innerTrackProperties.put("#campaign_name", campaignEntityInDb.name)
                val journeyId = campaignEntityInDb.journeyId
                // Null or zero ids are left out; non-zero values come from the write-back in
                // showInAppIfPossible.
                if (journeyId != null && journeyId != 0L) {
                    innerTrackProperties.put("#journey_id", journeyId.toString())
                }
                val journeySubId = campaignEntityInDb.journeySubId
                if (journeySubId != null && journeySubId != 0L) {
                    innerTrackProperties.put("#journey_sub_id", journeySubId.toString())
                }
                val triggerId = campaignEntityInDb.triggerId
                if (triggerId != null && triggerId != 0L) {
                    innerTrackProperties.put("#trigger_id", triggerId.toString())
                }
                AnalyseManager.getInstance().trackInternal(eventName, innerTrackProperties)
            } catch (e: Throwable) {
                // A tracking failure is only logged, and the campaign is still returned.
                logW("InApp.InAppMessageManager trackInAppEvent failed: $eventName")
            }
            return InAppCampaign(campaignEntityInDb.id, campaignEntityInDb.name)
        }
        // Null means a non-preview id not found in the repository; each callback then returns
        // without notifying listeners.
        return null
    }
}
