/*
 * Turns a JSON push payload into a posted Android notification or, for content-available payloads,
 * hands it to PushHelper2 as a silent notification. send checks the context and payload on the
 * caller's thread, then runs parsing, channel setup, permission checks, campaign recording and
 * posting on ExecutorUtils. buildNotification produces a builder whose tap and dismiss
 * PendingIntents carry the raw payload. applyStyle then sets a big-picture or big-text layout, and
 * send adds icons and color before notifying. A failure inside the background task is logged and
 * the notification is dropped.
 */
package ai.solsavia.code

import ai.solsavia.analyse.core.db.CampaignManager
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.common.utils.Utils
import ai.solsavia.push.components.PushActionActivity
import ai.solsavia.push.components.PushActionReceiver
import ai.solsavia.sdk.code.R

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.text.Html

import androidx.core.app.NotificationCompat

import org.json.JSONObject

/**
 * Holds no fields; callers normally use the shared instance created lazily by the companion.
 */
internal class NotificationSender {

    /**
     * Returns at once and gives the caller no result or error, since the real work is queued; a
     * null context or a null or empty payload is rejected before anything is queued.
     */
    fun send(payload: String?) {
        val context = ContextUtils.getApplication()
        if (context == null) {
            sLogW("NotificationManager send Notification failed: Context is null")
            return
        }
        if (payload.isNullOrEmpty()) {
            sLogW("NotificationManager send Notification return: Push payload is empty")
            return
        }
        ExecutorUtils.execute {
            try {
                if (payload.isNullOrEmpty()) {
                    sLogW("NotificationManager send Notification failed: EM data is empty.")
                    return@execute
                }
                // This runs before the content-available branch, so silent payloads are also
                // dropped while notifications are disabled.
                if (!NotificationHelper.isNotificationsEnabled()) {
                    sLogW("NotificationManager send Notification failed: Notification permission not granted.")
                    return@execute
                }
                val pushJSON = JSONObject(payload)
                // Valid JSON that PushNotification rejects becomes null and is logged, while
                // malformed JSON throws from JSONObject and reaches the outer catch.
                val pushNotification: PushNotification? =
                    try {
                        PushNotification(pushJSON)
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                        logW("PushNotification create error: parse json failed: $pushJSON")
                        null
                    }
                if (pushNotification == null) {
                    sLogW("NotificationManager send Notification failed: PushNotification is empty.")
                    return@execute
                }
                // Silent payloads never create a channel or a notification; the whole JSON is
                // flattened to a map and only the silent listener path sees it.
                if (pushNotification.contentAvailable) {
                    val data = Utils.json2Map(pushJSON)
                    if (data.isNullOrEmpty()) {
                        sLogW("NotificationManager send silent Notification failed: Data is empty.")
                        return@execute
                    }
                    PushHelper2.getInstance().notifySilentNotificationReceived(data)
                    return@execute
                }
                // notification channel
                val channelId = pushNotification.channelId ?: "SolsaVia"
                val channelName = pushNotification.channelName ?: "General"
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Re-registering an existing channel id does not undo a user's importance change,
                // which is why the importance is read back below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    val channel =
                        NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                    channel.enableVibration(true)
                    channel.setSound(
                        defaultSoundUri,
                        AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build(),
                    )
                    notificationManager.createNotificationChannel(channel)
                }
                val notificationHelper = NotificationHelper
                // A channel the user set to IMPORTANCE_NONE blocks posting, a null channel counts
                // as allowed, and below O only the app-wide switch matters.
                val checkChannel = notificationHelper.isNotificationsEnabled() && if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    val channel = nm.getNotificationChannel(channelId)
                    channel == null || channel.importance != NotificationManager.IMPORTANCE_NONE
                } else {
                    true
                }
                if (!checkChannel) {
                    sLogW("NotificationManager send Notification failed: Notification Channel permission not granted.")
                    return@execute
                }

                // The campaign is recorded only after every permission check passes, but before
                // the map conversion that can still abort.
                CampaignManager.insert(pushNotification.campaignId, pushNotification.campaignExpire)

                val data = Utils.json2Map(pushJSON)
                if (data.isNullOrEmpty()) {
                    sLogW("NotificationManager send Notification failed: Bundle is empty.")
                    return@execute
                }
                // Listeners are notified before the notification is built, so they are told even
                // if building or posting later throws.
                PushHelper2.getInstance().notifyNotificationReceived(data)

                val newNotification = buildNotification(
                    context = context,
                    emDataString = payload,
                    channelId = channelId,
                    notification = pushNotification,
                )
                applyStyle(pushNotification, newNotification)
                // A null bitmap leaves the large icon unset.
                val largeIcon = notificationHelper.getBitmap(pushNotification.largeIcon)
                if (largeIcon != null) {
                    newNotification.setLargeIcon(largeIcon)
                }
                // The configured icon is used only when it is non-null and non-zero; zero, null or
                // an exception while reading the config all fall back to the bundled icon, because
                // the system rejects a notification with no small icon.
                try {
                    val smallIcon = NotificationConfig.values.smallIcon
                    if (smallIcon != null && smallIcon != 0) {
                        newNotification.setSmallIcon(smallIcon)
                    } else {
                        newNotification.setSmallIcon(R.mipmap.em_notification_small_icon)
                    }
                } catch (e: Throwable) {
                    newNotification.setSmallIcon(R.mipmap.em_notification_small_icon)
                }
                try {
                    // Null or zero keeps the default accent color.
                    val color = NotificationConfig.values.color
                    if (color != null && color != 0) {
                        newNotification.setColor(color)
                    }
                } catch (e: Throwable) {
                    // the accent color is optional
                }
                // Posting with an id that is already shown replaces that notification, so payloads
                // that share a notificationId overwrite each other.
                notificationManager.notify(pushNotification.notificationId, newNotification.build())
                logD("NotificationManager notify Notification: " + pushNotification.notificationId)
            } catch (e: Throwable) {
                // Catches everything thrown in the task, JSON parse errors included, so no
                // exception escapes to the executor.
                ThrowableLogger.logWarning(e, LogMessage.of("NotificationManager create notification failed: "))
            }
        }
    }

    /**
     * Builds but does not post the base notification: a tap opens PushActionActivity and a
     * swipe-away broadcasts em_dismiss_action to PushActionReceiver, both carrying the raw payload
     * string.
     */
    fun buildNotification(
        context: Context,
        emDataString: String,
        channelId: String,
        notification: PushNotification,
    ): NotificationCompat.Builder {
        val notificationId = notification.notificationId
        val clickIntent = Intent(context, PushActionActivity::class.java)
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        clickIntent.putExtra("payload_data", emDataString)
        clickIntent.putExtra("notification_id", notificationId)
        // The request code keeps only the low 32 bits of the millisecond clock, so two sends in
        // the same millisecond share a code, and FLAG_UPDATE_CURRENT then gives the earlier tap
        // intent the later payload.
        val clickPendingFlags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        val clickPendingIntent = PendingIntent.getActivity(
            context,
            System.currentTimeMillis().toInt(),
            clickIntent,
            clickPendingFlags,
        )
        val dismissIntent = Intent(context, PushActionReceiver::class.java)
        dismissIntent.putExtra("payload_data", emDataString)
        dismissIntent.setAction("em_dismiss_action")
        // From Android S a PendingIntent must declare its mutability, so here the dismiss intent
        // is marked mutable; below S only FLAG_CANCEL_CURRENT is passed, which cancels any
        // matching earlier intent.
        val dismissPendingFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT
        }
        val dismissPendingIntent = PendingIntent.getBroadcast(
            context,
            System.currentTimeMillis().toInt(),
            dismissIntent,
            dismissPendingFlags,
        )
        val mutableNotification = NotificationCompat.Builder(context, channelId)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // HTML in the title, alert and summary is rendered to styled text, and a null field leaves
        // that part unset.
        notification.title?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) }
            ?.let { mutableNotification.setContentTitle(it) }
        notification.alert?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) }?.let {
            mutableNotification
                .setContentText(it)
                .setTicker(it)
        }
        // Priority and sound here affect only devices below O; from O on, the channel's importance
        // and sound apply instead.
        mutableNotification
            .setAutoCancel(true)
            .setContentIntent(clickPendingIntent)
            .setDeleteIntent(dismissPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(defaultSoundUri)
        notification.summary?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) }
            ?.let { mutableNotification.setSubText(it) }
        return mutableNotification
    }

    /**
     * When getBitmap returns a bitmap for bigImage, the expanded view shows the picture with the
     * alert as summary text; otherwise it shows big text with the alert as body and the summary
     * below. parseHtml is reached through NotificationHelper by means of with.
     */
    fun applyStyle(pushNotification: PushNotification, newNotification: NotificationCompat.Builder) {
        val notificationHelper = NotificationHelper
        val bigPicture = notificationHelper.getBitmap(pushNotification.bigImage)
        newNotification.setStyle(
            with(notificationHelper) {
                if (bigPicture != null) {
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(bigPicture)
                        .setBigContentTitle(pushNotification.title?.parseHtml())
                        .setSummaryText(pushNotification.alert?.parseHtml())
                } else {
                    NotificationCompat.BigTextStyle()
                        .setBigContentTitle(pushNotification.title?.parseHtml())
                        .bigText(pushNotification.alert?.parseHtml())
                        .setSummaryText(pushNotification.summary?.parseHtml())
                }
            },
        )
    }

    companion object {
        /**
         * Created once on first access under a lock; sharedInstance is the name Java callers use
         * for the accessor.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ::NotificationSender)

        @JvmName("sharedInstance")
        fun getInstance(): NotificationSender = instance
    }
}
