/*
 * Reads package and launch-intent data from the application and the current activity.
 * getPackageInfo looks up this app's own package, and getIntentJson turns the current activity's
 * intent into a JSON string. IntentHelper supplies the conversion of intent extras and a check on
 * whether notifications are enabled.
 */
package ai.solsavia.code

import ai.solsavia.common.LifecycleManager
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ConvertUtils
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.core.app.NotificationManagerCompat
import org.json.JSONException
import org.json.JSONObject
import java.util.regex.Pattern

object AppIntentUtils {
    val intentHelper = IntentHelper
    @JvmField
    val EMAIL_PATTERN: Pattern = Pattern.compile("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$")
    /**
     * 获取当前应用的包信息
     * @return 当前应用的 PackageInfo
     * @throws PackageManager.NameNotFoundException 如果包不存在
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageInfo(): PackageInfo {
        val context = ContextUtils.getApplication()
        // 直接使用 context 获取包信息
        return context!!.packageManager.getPackageInfo(context.packageName, 0)
    }

    @JvmStatic
    fun getIntentJson(): String {
        val activity = LifecycleManager.getActivity()
        return activity?.intent?.let { intent ->
            try {
                JSONObject().apply {
                    intent.dataString?.takeIf { it.isNotEmpty() }?.let { put("url", it) }
                    intentHelper.bundleToJson(intent)?.takeIf { it.length() > 0 }?.let { put("data", it) }
                }.takeIf { it.length() > 0 }?.toString().orEmpty()
            } catch (e: Throwable) {
                ""
            }
        }.orEmpty()
    }

    // Intent 附加数据与通知开关状态的辅助方法
    object IntentHelper {
        @JvmStatic
        @Throws(JSONException::class)
        fun bundleToJson(intent: Intent): JSONObject? {
            val extras = intent.extras ?: return null
            return JSONObject().apply {
                // Values that wrap to JSONObject.NULL are put as null, and JSONObject.put with
                // null removes the key, so null extras are left out.
                extras.keySet().forEach { key ->
                    this.put(key, ConvertUtils.wrap(extras.get(key))?.takeIf { it != JSONObject.NULL })
                }
            }
        }

        @JvmStatic
        fun isNotificationEnabled() = try {
            NotificationManagerCompat.from(ContextUtils.getApplication()!!).areNotificationsEnabled()
        } catch (e: Throwable) {
            // Any failure, such as a missing application context, is reported as enabled.
            true
        }
    }
}
