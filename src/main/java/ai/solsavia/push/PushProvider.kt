/*
 * Fetches a push token and registers it through PushHelper, trying FCM first and asking HMS on a
 * background executor only when the FCM token is null or empty. Token requests start from init,
 * from each user SSID change and from every foreground event, which init subscribes to. An
 * in-flight flag drops requests made while a fetch is pending. Each foreground also reports the
 * notification subscribe status to analytics, but only when it differs from the last one seen.
 */
package ai.solsavia.push

import ai.solsavia.analyse.core.AnalyseManager
import ai.solsavia.code.FirebaseUtil
import ai.solsavia.code.HmsAppIdProvider
import ai.solsavia.code.NotificationHelper
import ai.solsavia.code.PushHelper
import ai.solsavia.code.ThrowableLogger
import ai.solsavia.common.LifecycleManager
import ai.solsavia.common.OnAppStatusChangedListener
import ai.solsavia.common.OnIdChangeListener
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.push.EmPush.PushType
import android.app.Activity
import android.content.Context
import com.huawei.hms.aaid.HmsInstanceId
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class PushProvider private constructor(): OnAppStatusChangedListener, OnIdChangeListener {
    companion object {
        @JvmStatic
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PushProvider() }
    }

    /**
     * Set before a fetch and cleared in the getToken callback, so requestToken calls made while a
     * fetch is pending return early.
     */
    private val isRequestToken = AtomicBoolean(false)

    /**
     * Stays null until the first foreground, so the first foreground always reports a status;
     * after that it holds the last status seen.
     */
    private var needTrackPushSubscribe: Boolean? = null // null: unknown

    private fun getToken(cll: (type: PushType, token: String?) -> Unit) {
        // 先获取FCM的token，如果获取不到就HMS token
        fun onFcmTokenReceived(token: String?) {
            logD("PushProvider request FCM token end... $token")

            // The HMS result is passed on with type HMS even when it is null, and requestToken
            // then skips registration.
            if (token.isNullOrEmpty()) {
                ExecutorUtils.execute {
                    logD("PushProvider request HMS token..")
                    // huawei
                    val hmsToken = runCatching {
                        val context = ContextUtils.application as Context
                        // A null app ID leaves hmsToken null without calling getToken.
                        HmsAppIdProvider.fetchAppId()?.let {
                            HmsInstanceId.getInstance(context).getToken(it, "HCM").also { fetched ->
                                sLogW("i Fetching HMS registration token: $fetched")
                            }
                        }
                    }.onFailure {
                        ThrowableLogger.logWarning(it, StringBuilder().append("i Fetching HMS registration token error: "))
                    }.getOrNull()

                    logD("PushProvider request HMS token end... $hmsToken")

                    cll(PushType.HMS, hmsToken)
                }
            } else {
                cll(PushType.FCM, token)
            }
        }

        logD("PushProvider request FCM token...")
        FirebaseUtil.fetchToken { token -> onFcmTokenReceived(token) }
    }

    private fun requestToken() {
        if (isRequestToken.get()) {
            logD("PushProvider request token ongoing return..")
            return
        }
        isRequestToken.set(true)

        getToken { type, token ->
            isRequestToken.set(false)
            // The flag is already cleared, so an empty token still lets the next request run.
            if (token.isNullOrEmpty()) return@getToken

            PushHelper.registerPushToken(token, type)
        }
    }

    fun init() {
        requestToken()

        LifecycleManager.addOnAppStatusChangedListener(this)

        AnalyseManager.getInstance().addOnIdChangeListener(this)
    }

    override fun onIdChange(ssid: String?) {
        logD("User SSID change, request push token..")
        requestToken()
    }

    override fun onForeground(activity: Activity, isAppStart: Boolean) {
        requestToken()
        // Track push subscribe status
        val isSubscribed = NotificationHelper.isNotificationsEnabled()
        // Example: the first foreground with notifications on finds null and reports "opt-in"; a
        // later foreground still on is skipped; after the user turns them off, false differs from
        // true and "unsubscribe" is reported.
        if (needTrackPushSubscribe == null || needTrackPushSubscribe!! != isSubscribed) {
            var value = "unsubscribe"
            if (isSubscribed) {
                value = "opt-in"
            }
            val properties = JSONObject()
            properties.put("#push_subscribe_status", value)
            AnalyseManager.getInstance().userOperation("#user_set", properties)
        }
        needTrackPushSubscribe = isSubscribed
    }

    override fun onBackground(activity: Activity, isAppStart: Boolean) {
    }
}
