/*
 * Wraps Firebase Cloud Messaging: it checks whether the messaging SDK is present and fetches the
 * FCM registration token through a callback.
 */
package ai.solsavia.code

import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

object FirebaseUtil {

    /**
     * Computed once on first access; a missing class logs a warning and gives false for the rest
     * of the process.
     */
    val firebaseAvailable: Boolean by lazy {
        try {
            Class.forName("com.google.firebase.messaging.RemoteMessage")
            true
        } catch (e: Throwable) {
            ThrowableLogger.logWarning(e, StringBuilder("Firebase messaging SDK not integration: "))
            false
        }
    }

    /**
     * The callback runs once: asynchronously with the token, or null if the task fails, or
     * synchronously with null if setup throws.
     */
    fun fetchToken(cll: (String?) -> Unit) {
        try {
            val application = ContextUtils.getApplication()
            if (application != null) {
                FirebaseApp.initializeApp(application)
            }
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    val token = task.takeIf { it.isSuccessful }?.result
                    sLogW("FirebaseUtil Fetching FCM registration token: $token")
                    cll(token)
                }
        } catch (e: Throwable) {
            sLogW("FirebaseUtil Fetching FCM registration token failed: ${e.message}")
            cll(null)
        }
    }

}
