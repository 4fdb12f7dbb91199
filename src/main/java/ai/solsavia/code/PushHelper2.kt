/*
 * Receives push notification events, records analytics for those tied to a campaign, and passes
 * each event on the UI thread to the registered PushMessageListener objects. onNotificationClick
 * parses the payload, reports the click, then either runs the action chosen by the payload type or
 * opens a preview in-app message. After that it cancels the notification and reports it dismissed
 * with clicked set. The launch helpers fall back to the application context and copy custom JSON
 * into intent extras. One lazily created shared instance holds the listener list.
 */
package ai.solsavia.code

import ai.solsavia.analyse.core.AnalyseManager
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.common.utils.Utils
import ai.solsavia.push.EmPush
import ai.solsavia.push.PushMessageListener
import ai.solsavia.push.iam.InAppMessageManager

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri

import java.util.concurrent.CopyOnWriteArrayList

import org.json.JSONObject

/** Push payload data as a map. */
internal typealias DataMap = Map<String, Any?>

/** PushHelper2 keeps the push listeners and dispatches to them. */
internal typealias PushMessageDispatcher = PushHelper2

/** PushHelper2 carries out the click actions of pushes and in-app messages. */
internal typealias ActionHandler = PushHelper2

internal class PushHelper2 {

    companion object {
        /**
         * The instance is created once under a lock on first access, and getInstance is exposed to
         * Java callers as sharedInstance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ::PushHelper2)

        @JvmName("sharedInstance")
        fun getInstance(): PushHelper2 = instance
    }

    // listener
    val listeners = CopyOnWriteArrayList<PushMessageListener>()

    // notification click
    internal fun onNotificationClick(activity: Activity, notificationId: Int, payload: String) {
        // A payload that is not a JSON object makes this constructor throw out of the method
        // before anything is reported.
        val payloadJson = JSONObject(payload)
        val map = Utils.json2Map(payloadJson)
        // A payload with no fields stops here, so listeners are not told and the notification is
        // not cancelled.
        if (map.isNullOrEmpty()) {
            sLogW("NotificationManager onClick failed: DataMap is empty")
            return
        }
        // A missing type gives -1.
        val action = payloadJson.optInt("type", -1)
        // notify clicked
        notifyNotificationClicked(map)
        // noti click
        val onNotiClick: () -> Unit = {
            if (payloadJson.optString("iam_preview_id").isNullOrEmpty()) {
                // optString returns an empty string when iam_preview_id is absent, so an ordinary
                // push takes this branch, and at most one action below matches the type.
                logD("PushHelper notification clicked action: ${action}, ${map["title"]}")
                if (action == EmPush.ActionType.ACTION_CUSTOM.value) {
                    handleCustomAction(map)
                } else if (action == EmPush.ActionType.ACTION_DEEPLINK.value) {
                    // For the deeplink type, url is treated as a URI and opened through
                    // ACTION_VIEW.
                    openUrl(activity, map["url"]?.toString(), map["custom"]?.toString())
                } else if (action == EmPush.ActionType.ACTION_OPEN_APP.value) {
                    openLauncherApp(activity, map["custom"]?.toString())
                } else if (action == EmPush.ActionType.ACTION_NAVIGATE.value) {
                    // For the navigate type, the url field is read as an activity class name
                    // rather than a URI.
                    openDeeplink(activity, map["url"]?.toString(), map["custom"]?.toString())
                } else if (action == EmPush.ActionType.ACTION_NAVIGATE_NOTIFICATION_SETTINGS.value) {
                    NotificationPermissionHandler.settingsOpener.openSettings()
                }
            } else {
                // preview iam msg
                openLauncherApp(activity, map["custom"]?.toString())
                // The launcher is opened first, and the preview is requested only when in-app
                // messages are enabled and none is already showing.
                val inAppMessageManager = InAppMessageManager.getInstance()
                val previewId = payloadJson.optString("iam_preview_id")
                if (!inAppMessageManager.enabled) {
                    logD("InApp.InAppMessageManager show preview in app failed, in app message is not enabled")
                } else if (inAppMessageManager.isShowing.get()) {
                    logD("InApp.InAppMessageManager show preview in app failed, in app message is already showing")
                } else {
                    inAppMessageManager.repository.showPreview(previewId)
                }
            }
        }
        // The action runs synchronously, before the notification is cancelled and reported
        // dismissed.
        onNotiClick()
        // cancel noti
        kotlin.run {
            // notification cancel
            logD("PushHelper cancelNotification: ${notificationId}")
            // Any failure here, such as a null application hitting the !! assertion, is only
            // logged, so the dismissed notice below still goes out.
            try {
                val application: Application? = ContextUtils.getApplication()
                val notificationManager = application!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(notificationId)
            } catch (throwable: Throwable) {
                logW("NotificationManager cancel notification ${notificationId} failed: ${throwable.message}")
            }
            // clicked flag
            notifyNotificationDismissed(map, true)
        }
    }


    // notification received interface
    internal fun notifyNotificationReceived(emDataMap: DataMap) {
        logD("PushHelper onNotificationReceived: ${emDataMap["title"]}")
        // analytics
        trackNotificationAction("#notification_received", emDataMap)
        // Tracking runs on the caller's thread, while listeners are called later on the UI thread.
        // CopyOnWriteArrayList iterates a snapshot, so listeners added or removed during the loop
        // do not disturb it.
        ExecutorUtils.runOnUiThread {
            listeners.forEach { listener -> listener.onNotificationReceived(emDataMap) }
        }
    }

    // silent notification received interface
    internal fun notifySilentNotificationReceived(emDataMap: DataMap) {
        logD("PushHelper onSilentNotificationReceived: $emDataMap")
        // Silent pushes are tracked under the same received event name as shown notifications.
        trackNotificationAction("#notification_received", emDataMap)
        ExecutorUtils.runOnUiThread {
            listeners.forEach { listener -> listener.onSilentNotificationReceived(emDataMap) }
        }
    }

    // notification clicked interface
    private fun notifyNotificationClicked(emDataMap: DataMap) {
        logD("PushHelper onNotificationClicked: ${emDataMap["title"]}")
        // analytics
        trackNotificationAction("#notification_clicked", emDataMap)
        ExecutorUtils.runOnUiThread {
            listeners.forEach { listener -> listener.onNotificationClicked(emDataMap) }
        }
    }

    // notification dismissed interface
    internal fun notifyNotificationDismissed(emDataMap: DataMap?, clicked: Boolean) {
        // The map may be null. In that case tracking returns early, but listeners are still called
        // with null.
        logD("PushHelper onNotificationDismissed: ${emDataMap?.get("title")}, clicked: ${clicked}")
        // analytics
        trackNotificationAction("#notification_dismissed", emDataMap)
        ExecutorUtils.runOnUiThread {
            listeners.forEach { listener -> listener.onNotificationDismissed(emDataMap, clicked) }
        }
    }

    // custom action push
    private fun handleCustomAction(emDataMap: DataMap) {
        val customData = emDataMap["custom"]
        logD("PushHelper handleCustomAction: $customData")
        // Nothing is dispatched when custom is absent. If custom is present but fails to parse,
        // listeners are still called, with null data.
        if (customData != null) {
            var data: DataMap? = null
            try {
                data = Utils.string2Map(customData.toString())
            } catch (throwable: Throwable) {
                logW("PushHelper handleCustomAction data parse exception: ${throwable.message}")
            }
            ExecutorUtils.runOnUiThread {
                listeners.forEach { listener -> listener.handleCustomAction(data) }
            }
        }
    }

    // startActivity
    internal fun openUrl(appContext: Context?, url: String?, customDataJson: String?) {
        try {
            // Falls back to the application when no context is given, and returns before building
            // an intent for a null or empty url.
            val context = appContext ?: ContextUtils.getApplication()
            if (url.isNullOrEmpty()) {
                logD("PushHelper Deeplink notification clicked return: url is empty")
                return
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // NEW_TASK is needed because the context may be the application rather than an
                // activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            addCustomData(intent, customDataJson)
            // A null context from both sources means nothing is started and no error is logged.
            context?.startActivity(intent)
        } catch (throwable: Throwable) {
            logW("PushHelper Deeplink notification click failed: ${throwable.message}")
        }
    }

    // open deeplink page
    internal fun openDeeplink(context: Context?, className: String?, customData: String?) {
        try {
            val context = context ?: ContextUtils.getApplication()
            logD("PushHelper Deeplink notification click: ${className}")
            // A null class name opens the launcher activity. An unknown class makes Class.forName
            // throw, and the catch then opens the launcher instead.
            val intent: Intent? = if (className == null) ContextUtils.getLauncherIntent(context)
            else Intent(context, Class.forName(className))

            intent?.let {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addCustomData(intent, customData)
                context?.startActivity(intent)
            } ?: logD("PushHelper Deeplink notification click failed: intent is empty")
        } catch (throwable: Throwable) {
            logW("PushHelper Deeplink notification click failed: ${throwable.message}")
            // The launcher fallback receives the original context argument, which may be null, so
            // openLauncherApp repeats the application fallback.
            openLauncherApp(context, customData)
        }
    }

    // open launcher app
    internal fun openLauncherApp(context: Context?, customDataJson: String?) {
        try {
            val context = context ?: ContextUtils.getApplication()
            // Returns quietly when no launcher intent is found.
            val intent = ContextUtils.getLauncherIntent(context) ?: return
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addCustomData(intent, customDataJson)
            context?.startActivity(intent)
        } catch (throwable: Throwable) {
            logW("PushHelper Open APP action notification click failed: ${throwable.message}")
        }
    }

    // add custom data
    private fun addCustomData(intent: Intent, customDataJson: String?) {
        // Custom data must be a JSON object string. Its fields become extras through json2Bundle,
        // and a parse failure only skips the extras, so the launch still happens.
        if (!customDataJson.isNullOrEmpty()) {
            try {
                val customDataJsonNew = JSONObject(customDataJson.toString())
                val customDataMap = Utils.json2Bundle(customDataJsonNew)
                customDataMap?.let { intent.putExtras(customDataMap) }
            } catch (throwable: Throwable) {
                logW("PushHelper addCustomData failed not json data: ${throwable.message}")
            }
        } else{
            logD("PushHelper addCustomData return, customData is empty")
        }
    }

    private fun trackNotificationAction(eventName: String, emDataMap: DataMap?) {
        // Null or empty maps produce no event.
        if (emDataMap.isNullOrEmpty()) {
            logD("PushHelper trackNotificationAction return: DataMap is empty")
            return
        }
        try {
            val campaignId = emDataMap["campaign_id"]?.toString()
            // Only payloads with a campaign_id are tracked, and others are dropped silently.
            if (campaignId != null) {
                val properties = JSONObject().apply {
                    put("#campaign_id", campaignId)
                    // org.json's put with a null value leaves the key out, so a missing sub id or
                    // name is simply absent from the properties.
                    put("#campaign_sub_id", emDataMap["campaign_sub_id"]?.toString())
                    put("#campaign_name", emDataMap["campaign_name"])
                    val journeyId = emDataMap["journey_id"]?.toString()
                    // Journey and trigger ids are sent only when present and not the string 0. For
                    // example, journey_id 0 adds no #journey_id, while 12 adds "12".
                    if (!journeyId.isNullOrEmpty() && "0" != journeyId) {
                        put("#journey_id", journeyId)
                    }
                    val journeySubId = emDataMap["journey_sub_id"]?.toString()
                    if (!journeySubId.isNullOrEmpty() && "0" != journeySubId) {
                        put("#journey_sub_id", journeySubId)
                    }
                    val triggerId = emDataMap["trigger_id"]?.toString()
                    if (!triggerId.isNullOrEmpty() && "0" != triggerId) {
                        put("#trigger_id", triggerId)
                    }
                }

                AnalyseManager.getInstance().trackInternal(eventName, properties)
            }
        } catch (throwable: Throwable) {
            // Only the event name is logged, and the exception is not rethrown, so callers
            // continue to notify listeners.
            logW("PushHelper trackNotificationAction failed: $eventName")
        }
    }
}
