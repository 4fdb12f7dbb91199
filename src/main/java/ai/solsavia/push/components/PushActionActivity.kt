/*
 * Handles a tap on a notification: reads the payload string and notification id from the launching
 * intent, passes them to PushHelper2's click handling, then closes itself. A missing intent or a
 * null or empty payload is only logged. The finally block finishes the activity on every path,
 * including when an exception is caught.
 */
package ai.solsavia.push.components

import ai.solsavia.analyse.IgnoreTrackAppViewScreenAndAppClick
import ai.solsavia.code.PushHelper2
import ai.solsavia.common.log.logI
import ai.solsavia.common.log.logW

import android.app.Activity
import android.os.Bundle

@IgnoreTrackAppViewScreenAndAppClick
class PushActionActivity : Activity() {
    private val tag = "PushActionActivity"

    /**
     * 处理通知点击
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            if (intent == null) {
                logW("$tag Notification click return, Intent is empty")
            } else {
                val payload = intent.getStringExtra(PAYLOAD_DATA)
                if (payload == null || payload.isEmpty()) {
                    logW("$tag Notification click return, Payload is empty")
                } else {
                    // The id defaults to -1 when the extra is missing and is passed on unchanged.
                    val notificationId = intent.getIntExtra(NOTIFICATION_ID, -1)
                    PushHelper2.getInstance().onNotificationClick(this, notificationId, payload)
                    logI("$tag onCreate() : Completed execution")
                }
            }
        } catch (t: Throwable) {
            logW("$tag Notification click failed: " + t.message)
        } finally {
            this.finish()
        }
    }

    companion object {
        /**
         * PushActionReceiver reads its payload with this same key.
         */
        const val PAYLOAD_DATA = "payload_data"
        const val NOTIFICATION_ID = "notification_id"
    }
}
