package ai.solsavia.push

import ai.solsavia.code.FirebaseUtil
import ai.solsavia.code.HmsAppIdProvider
import ai.solsavia.code.NotificationHelper
import ai.solsavia.code.NotificationPermissionHandler
import ai.solsavia.code.NotificationSender
import ai.solsavia.code.PushHelper
import ai.solsavia.code.PushMessageDispatcher
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.sLogD
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.push.components.PermissionsActivity
import ai.solsavia.push.iam.InAppMessageListener
import ai.solsavia.push.iam.InAppMessageManager
import android.app.Activity
import android.content.Context
import android.os.Build
import com.google.firebase.messaging.RemoteMessage
import com.huawei.hms.push.RemoteMessage as HmsRemoteMessage
import org.json.JSONObject

class EmPush {
    /**
     * The numeric values have gaps, so an entry's ordinal is not its value; ACTION_OPEN_APP has
     * ordinal 2 but value 5. Compare by value.
     */
    enum class ActionType(val value: Int) {
        ACTION_CUSTOM(0),
        ACTION_DEEPLINK(1),
        ACTION_OPEN_APP(5),
        ACTION_NAVIGATE(6),
        ACTION_NAVIGATE_NOTIFICATION_SETTINGS(7),
    }

    /**
     * HMS carries the value "hps", not its lowercase name. Anything that matches by string must
     * use value.
     */
    enum class PushType(val value: String) {
        FCM("fcm"),
        HMS("hps")
    }

    /**
     * The callback interface for having the result of requested Notification Permission.
     *
     * @param granted `true` if permission granted, `false` otherwise
     */
    fun interface NotificationPermissionListener {
        fun response(granted: Boolean)
    }

    companion object {
        @JvmStatic
        fun registerPushToken(token: String?, type: PushType) {
            PushHelper.registerPushToken(token, type)
        }

        /**
         * Returns whether you should show UI with rationale for requesting Android Notification Permission.
         *
         * @param activity Current (or needing to Request the Notification Permission) Activity
         */
        @JvmStatic
        fun showNotificationPermissionRationale(activity: Activity?): Boolean {
            return PushHelper.shouldShowPermissionRationale(activity)
        }

        /**
         * Prompts the user for notifications permission.
         *
         * If the permission is already granted, the listener is notified with `true` immediately.
         *
         * @param fallbackToSettings If `true`, the user may be navigated to the `Settings/Notifications` screen
         *     instead of being prompted.
         *
         * @param listener The callback listener for the result of this method call.
         */
        @JvmStatic
        fun requestNotificationPermission(fallbackToSettings: Boolean, listener: NotificationPermissionListener?) {
            // The listener is registered before any outcome is decided, so the early-return paths
            // below reach it through notifyListeners.
            val handler = NotificationPermissionHandler.instance
            if (listener != null) {
                handler.listeners.add(listener)
            }
            // When notifications are already enabled, this answers true without needing an
            // Activity.
            if (NotificationHelper.isNotificationsEnabled()) {
                handler.notifyListeners(true)
                return
            }
            val activity = ContextUtils.activity
            // On this path no listener is notified, and the one added above stays registered.
            if (activity == null) {
                sLogW("CurrentActivity reference is null. SDK can't prompt the user with Notification Permission!")
                return
            }
            val showRationale = PushHelper.shouldShowPermissionRationale(activity)
            // The rationale flag is true only after an earlier denial, so with fallback enabled
            // the user is sent to Settings instead of being prompted again.
            if (fallbackToSettings && showRationale) {
                handler.requestNotificationPermission()
                return
            }
            if (Build.VERSION.SDK_INT > 32) {
                // This throws if the application reference has not been set.
                val application: Context = ContextUtils.application!!
                val targetSdkVersion = try {
                    application.applicationContext.applicationInfo.targetSdkVersion
                } catch (e: Throwable) {
                    // A failed read gives 0, which falls through to the pre-33 path below.
                    0
                }
                // The runtime prompt is used only when both the device and the app target API 33+
                if (targetSdkVersion > 32) {
                    // The callback is registered under the same "NOTIFICATION" key passed to
                    // startPrompt, so the prompt result comes back to this handler.
                    PermissionsActivity.registerAsCallback("NOTIFICATION", handler)
                    PermissionsActivity.startPrompt(
                        fallbackToSettings,
                        "NOTIFICATION",
                        "android.permission.POST_NOTIFICATIONS",
                        NotificationPermissionHandler::class.java
                    )
                    return
                }
            }
            // Without the runtime prompt, which needs API 33 on both the device and the target,
            // the only options are opening Settings or reporting false.
            if (fallbackToSettings) {
                handler.requestNotificationPermission()
            } else {
                handler.notifyListeners(false)
            }
        }

        /**
         * Checks if the notifications are allowed.
         *
         * @return `true` if the permission was granted
         */
        @JvmStatic
        fun isNotificationPermissionGranted(): Boolean {
            return NotificationHelper.isNotificationsEnabled()
        }

        @JvmStatic
        fun navigateNotificationSettings() {
            NotificationPermissionHandler.settingsOpener.openSettings()
        }

        /**
         * Sets whether InAppMessages can be displayed to users in real time.
         *
         * @param enabled Set to false to prevent InAppMessages from being displayed.
         */
        @JvmStatic
        fun setInAppMessageEnabled(enabled: Boolean) {
            InAppMessageManager.getInstance().enabled = enabled
        }

        /**
         * Whether InAppMessages are enabled
         */
        @JvmStatic
        fun isInAppMessageEnabled(): Boolean {
            return InAppMessageManager.getInstance().enabled
        }

        /**
         * Triggered on in-app message events. An instance of the class must be registered before triggered
         * events will be passed through this object.
         *
         * @param listener The listener to add
         */
        @JvmStatic
        fun registerInAppMessageListener(listener: InAppMessageListener?) {
            val manager = InAppMessageManager.getInstance()
            val listeners = manager.listeners
            // Null and duplicate listeners are ignored, so registering twice does not cause double
            // delivery.
            if (listener != null && !listeners.contains(listener))
                listeners.add(listener)
        }

        /**
         * Stop listening for in-app messages events.
         *
         * @param listener The listener to remove
         */
        @JvmStatic
        fun unregisterInAppMessageListener(listener: InAppMessageListener?) {
            val manager = InAppMessageManager.getInstance()
            val listeners = manager.listeners
            if (listener != null)
                listeners.remove(listener)
        }

        /**
         * Registers a [PushMessageListener] to be notified when push-notification
         * actions are taken. This listener can be added and removed at any time.
         */
        @JvmStatic
        fun registerMessageListener(listener: PushMessageListener?) {
            if (listener != null) {
                val dispatcher = PushMessageDispatcher.instance
                // Registration is idempotent; an already present listener is not added again.
                if (!dispatcher.listeners.contains(listener))
                    dispatcher.listeners.add(listener)
            }
        }

        /**
         * Unregister an existing [PushMessageListener].
         *
         * @see [registerMessageListener]
         */
        @JvmStatic
        fun unregisterMessageListener(listener: PushMessageListener?) {
            if (listener != null) {
                val dispatcher = PushMessageDispatcher.instance
                dispatcher.listeners.remove(listener)
            }
        }

        @JvmStatic
        fun isEmPushMessage(message: Any?): Boolean {
            return PushHelper.isEmPushMessage(message)
        }

        @JvmStatic
        fun handleRemoteMessage(message: Any?) {
            // Messages that PushHelper does not recognise are dropped before anything is logged.
            if (!PushHelper.isEmPushMessage(message)) return

            sLogD("${PushHelper.TAG} EM handleRemoteMessage payload: $message")

            // Any exception while unpacking or sending is caught and logged as a warning, never
            // rethrown to the caller.
            runCatching {
                // A String is passed whole, while JSON and map payloads are unwrapped to their
                // "SolsaVia" entry first.
                when (message) {
                    is String -> {
                        logD("${PushHelper.TAG} handleRemoteMessage remote message is String")
                        PushHelper.handleRemoteMessage(message)
                    }
                    is JSONObject -> {
                        logD("${PushHelper.TAG} handleRemoteMessage remote message is JSONObject")
                        // optString returns an empty string, not null, when the key is missing.
                        val emText = message.optString("SolsaVia")
                        NotificationSender.instance.send(emText)
                    }
                    is Map<*, *> -> {
                        logD("${PushHelper.TAG} handleRemoteMessage remote message is Map")
                        val emText = message["SolsaVia"]
                        // A missing key gives null, and toString on null yields the text "null".
                        NotificationSender.instance.send(emText.toString())
                    }
                    else -> {
                        // The availability flag is tested first, so the Firebase type is never
                        // referenced when that SDK is absent.
                        if (FirebaseUtil.firebaseAvailable && message is RemoteMessage) {
                            logD("${PushHelper.TAG} handleRemoteMessage remote message is firebase messaging")
                            val emText = message.data["SolsaVia"]
                            NotificationSender.instance.send(emText)
                        } else if (HmsAppIdProvider.hmsSdkAvailable && message is HmsRemoteMessage) {
                            logD("${PushHelper.TAG} handleRemoteMessage remote message is huawei messaging")
                            // The HMS data string goes down the same path as a plain String
                            // message.
                            PushHelper.handleRemoteMessage(message.data)
                        }
                    }
                }
            }.onFailure {
                sLogW("${PushHelper.TAG} handleRemoteMessage return, RemoteMessage data illegal: ${it.message}")
            }
        }
    }
}
