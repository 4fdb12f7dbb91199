/*
 * Reports notification permission results to registered listeners. Results arrive through the
 * PermissionsActivity callbacks. A grant or an ordinary denial goes straight to the listeners. A
 * permanent denial opens the app's notification settings and waits for the next foreground event,
 * then reports the current enabled state. Each report empties the listener set and unregisters the
 * NOTIFICATION callback, so listeners must be added again for the next request.
 */
package ai.solsavia.code

import ai.solsavia.common.LifecycleManager
import ai.solsavia.common.OnAppStatusChangedListener
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.push.EmPush
import ai.solsavia.push.components.PermissionsActivity
import android.app.Activity
import android.content.Intent
import java.util.Collections

class NotificationPermissionHandler :
    PermissionsActivity.PermissionCallback, OnAppStatusChangedListener {

    /**
     * True only between opening settings and the next foreground event.
     */
    private var awaitingSettings = false
    val listeners: MutableSet<EmPush.NotificationPermissionListener> = Collections.synchronizedSet(HashSet())

    override fun onForeground(activity: Activity, isChanged: Boolean) {
        if (awaitingSettings) {
            awaitingSettings = false
            this.notifyListeners(NotificationHelper.isNotificationsEnabled())
            // This listener is removed after its one report, so later foreground events cost
            // nothing.
            LifecycleManager.removeOnAppStatusChangedListener(
                this
            )
        }
    }

    override fun onBackground(activity: Activity, isChanged: Boolean) {
    }

    override fun onGranted() {
        this.notifyListeners(true)
    }

    override fun onDenied(isPermanentlyDenied: Boolean) {
        if (isPermanentlyDenied) {
            this.requestNotificationPermission()
        } else {
            this.notifyListeners(false)
        }
    }

    fun notifyListeners(granted: Boolean) {
        for (listener in this.listeners) {
            listener.response(granted)
        }
        this.listeners.clear()
        PermissionsActivity.unregisterAsCallback("NOTIFICATION")
    }

    fun requestNotificationPermission() {
        // The flag is set before settings open, and the app-status listener is added after;
        // onForeground then delivers the result.
        this.awaitingSettings = true
        settingsOpener.openSettings()
        LifecycleManager.addOnAppStatusChangedListener(this)
    }


    class SettingsOpener {
        fun openSettings() {
            try {
                val context = ContextUtils.getApplication()
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The package is passed under the app_package/app_uid keys as well as the
                // platform's APP_PACKAGE extra. A failed start is only logged, and
                // awaitingSettings stays true.
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS" // android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra("app_package", context!!.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                context.startActivity(intent)
            } catch (e: Throwable) {
                sLogW("Open notification setting page failed: ${e.message}")
            }
        }
    }

    companion object {
        val settingsOpener = SettingsOpener()
        val instance: NotificationPermissionHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NotificationPermissionHandler()
        }
    }
}
