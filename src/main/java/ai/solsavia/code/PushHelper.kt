/*
 * Links push messaging to analytics. It records a device push token as user properties, and it
 * recognises push payloads of several shapes (JSON string, JSONObject, Map, Firebase or Huawei
 * message) by a non-empty "SolsaVia" value. It forwards that value to NotificationSender, and it
 * decides whether a notification permission rationale should be shown. isEmPushMessage sends
 * String and Huawei payloads through isEmPushJson.
 */
package ai.solsavia.code

import ai.solsavia.analyse.core.AnalyseManager
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.sLogD
import ai.solsavia.common.log.sLogW
import ai.solsavia.push.EmPush
import android.app.Activity
import android.os.Build
import androidx.core.app.ActivityCompat
import com.google.firebase.messaging.RemoteMessage
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object PushHelper {

    private val tag = PushHelper::class.java.simpleName
    val TAG: String get() = tag

    fun registerPushToken(token: String?, pushType: EmPush.PushType?) {
        // A null or empty token and a null push type each log a warning and send nothing.
        if (token.isNullOrEmpty()) {
            sLogW("$tag registerPushToken return, token is empty")
            return
        }
        if (pushType == null) {
            sLogW("$tag registerPushToken return, PushType is empty")
            return
        }
        val user = JSONObject()
        user.put("#push_token", token)
        user.put("#push_type", pushType.value)
        // Both values go into one "#user_set" operation, so the token and the type are set
        // together.
        AnalyseManager.getInstance().userOperation("#user_set", user)
    }

    /**
     * Returns true only for a JSON object whose "SolsaVia" value is a non-empty string. Empty
     * or malformed JSON gives false instead of throwing.
     */
    fun isEmPushJson(json: String?): Boolean {
        if (json.isNullOrEmpty()) {
            sLogW("$tag isEmPushMessage return, RemoteMessage data is empty: $json")
            return false
        }
        return try {
            val remoteMessageJson = JSONObject(json)
            if (remoteMessageJson.length() == 0) false
            else remoteMessageJson.optString("SolsaVia")?.isNotEmpty() == true
        } catch (_: Throwable) {
            sLogW("$tag isEmPushMessage return, RemoteMessage data not json data: $json")
            false
        }
    }


    // 涉及 FirebaseMessage and HmsMessage
    fun isEmPushMessage(remoteMessage: Any?): Boolean {
        if (remoteMessage == null) {
            sLogW("$tag isEmPushMessage return, FCM RemoteMessage is empty")
            return false
        }
        return try {
            if (remoteMessage is String) {
                logD("$tag isEmPushMessage remote message is String")
                return isEmPushJson(remoteMessage)
            }

            if (remoteMessage is JSONObject) {
                logD("$tag isEmPushMessage remote message is JSONObject")
                remoteMessage.optString("SolsaVia")?.isNotEmpty() == true
            } else if (remoteMessage is Map<*, *>) {
                logD("$tag isEmPushMessage remote message is Map")
                val pn = remoteMessage["SolsaVia"]
                pn != null && pn.toString().isNotEmpty()
            } else if (FirebaseUtil.firebaseAvailable && remoteMessage is RemoteMessage) {
                logD("$tag isEmPushMessage remote message is firebase messaging")
                val data = remoteMessage.data
                data.isNotEmpty() && data["SolsaVia"]?.isNotEmpty() == true
            } else if (HmsAppIdProvider.hmsSdkAvailable && remoteMessage is com.huawei.hms.push.RemoteMessage) {
                logD("$tag isEmPushMessage remote message is huawei messaging")
                val data = remoteMessage.data
                // The Huawei message data is passed as a String and gets the same JSON check as
                // plain strings.
                isEmPushJson(data)
            } else {
                // Any other payload type is not recognised.
                false
            }
        } catch (e: Throwable) {
            // Any Throwable raised during the checks is logged and gives false.
            sLogW("$tag isEmPushMessage return false: ${e.message}")
            false
        }
    }

    fun handleRemoteMessage(data: String?) {
        sLogD("$tag handleRemoteMessage payload: $data")
        // Unlike isEmPushJson, a non-JSON payload throws JSONException to the caller, and a null
        // payload passes null to send.
        val dataMap = data?.let { JSONObject(it) }
        val pn = dataMap?.optString("SolsaVia")
        NotificationSender.getInstance().send(pn)
    }

    /**
     * 判断是否需要显示权限申请解释说明
     */
    @JvmStatic
    fun shouldShowPermissionRationale(activity: Activity?): Boolean {
        // On Android 13 and above, a null activity gives true; otherwise the platform's rationale
        // decision for POST_NOTIFICATIONS is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity ?: return true
            return ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                "android.permission.POST_NOTIFICATIONS"
            )
        }
        // Below Android 13 the result is true exactly when notifications are currently disabled.
        return !NotificationHelper.isNotificationsEnabled()
    }
}
