/*
 * Receives HMS push callbacks. Only messages that EmPush.isEmPushMessage accepts go on to
 * EmPush.handleRemoteMessage. Every new token, from either onNewToken overload, is registered with
 * EmPush under the HMS push type.
 */
package ai.solsavia.push.notification.hms

import ai.solsavia.common.log.logD
import ai.solsavia.push.EmPush
import android.os.Bundle
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

class EmHmsMessageService : HmsMessageService() {

    override fun onMessageReceived(message: RemoteMessage?) {
        logD("HmsMessageService onMessageReceived: " + message?.data)
        if (EmPush.isEmPushMessage(message)) {
            EmPush.handleRemoteMessage(message)
        }
    }

    override fun onNewToken(token: String?) {
        logD("HmsMessageService onNewToken : $token")
        EmPush.registerPushToken(token, EmPush.PushType.HMS)
    }

    /**
     * The bundle is ignored, so this overload behaves like the single-argument one.
     */
    override fun onNewToken(token: String?, bundle: Bundle?) {
        logD("HmsMessageService onNewToken : $token")
        EmPush.registerPushToken(token, EmPush.PushType.HMS)

    }


}
