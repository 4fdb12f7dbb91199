/*
 * Receives notification broadcasts and, only for the "em_dismiss_action" action, turns the payload
 * extra into a map and reports the notification as dismissed to PushHelper2.
 */
package ai.solsavia.push.components

import ai.solsavia.code.PushHelper2
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.Utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class PushActionReceiver : BroadcastReceiver() {

    private fun dismissNotification(payload: String) {
        val dataMap: Map<String, Any?> = Utils.string2Map(payload)
        PushHelper2.getInstance().notifyNotificationDismissed(dataMap, false)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        logD("PushActionReceiver Notification onReceive action: $action")

        // Uses the same key as PushActionActivity; a null payload stops processing before the
        // action is checked, but an empty one is not rejected here.
        val payload = intent.getStringExtra(PushActionActivity.PAYLOAD_DATA)
        if (payload == null) {
            logW("PushActionReceiver Notification dismiss return, Payload is empty")
            return
        }

        if (action == "em_dismiss_action") {
            dismissNotification(payload)
        }
    }
}
