/*
 * Checks whether the HMS push SDK's classes are on the classpath and reads the app ID from the
 * AGConnect options of the current application.
 */
package ai.solsavia.code

import ai.solsavia.code.ThrowableLogger.logWarning
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import android.content.Context
import com.huawei.agconnect.AGConnectOptionsBuilder

object HmsAppIdProvider {
    /**
     * This is computed once, on first access, and is true only when RemoteMessage can be loaded. A
     * load failure is logged and gives false.
     */
    val hmsSdkAvailable: Boolean by lazy {
        runCatching {
            Class.forName("com.huawei.hms.push.RemoteMessage")
            return@lazy true
        }.onFailure { originalThrowable ->
            logWarning(originalThrowable, StringBuilder().append("i HMS messaging SDK not integration: "))
        }
        return@lazy false
    }

    /**
     * 读取 HMS 配置中的 app_id；失败返回 null
     */
    fun fetchAppId(): String? {
        // Any exception, including a failed cast of the application to Context, is logged and
        // turns into null. A value that is read is logged before it is returned.
        return runCatching {
            val app = ContextUtils.getApplication() as Context
            val options = AGConnectOptionsBuilder().build(app)
            val appId = options.getString("client/app_id")
            sLogW("i Fetching HMS registration token appId: $appId")
            appId
        }.onFailure { originalThrowable ->
            logWarning(
                originalThrowable,
                StringBuilder().append("i Fetching HMS registration token check availability failed: ")
            )
        }.getOrNull()
    }
}
