/*
 * Supplies identifiers and device facts: a request UUID made on each call, a session UUID kept for
 * the process lifetime, and a UUID persisted in shared preferences. It also classifies screen size
 * from display metrics and detects HarmonyOS and its version. getDeviceType shares the
 * AppHolder.applicationRef cache and reflective Application lookup with ContextUtils and AppUtils.
 */
package ai.solsavia.common.utils

import ai.solsavia.code.AppHolder
import ai.solsavia.code.ConfigPrefsHolder
import ai.solsavia.code.OsBrandUtils
import android.app.Application
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import java.lang.ref.SoftReference
import java.util.UUID
import kotlin.math.pow
import kotlin.math.sqrt

class DeviceUtils private constructor() {

    companion object {
        @JvmStatic
        fun createReqId() : String {
            // A new random UUID on every call, unlike getSessionId and getUUID.
            return UUID.randomUUID().toString()
        }

        @JvmStatic
        fun getDeviceType(): Int {
            val dm = DisplayMetrics()
            var application: Application? = AppHolder.applicationRef?.get()
            if (application == null) {
                // Resolve the process's application through reflection and cache it
                var currentApplication: Application? = try {
                    Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Application
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
                if (currentApplication == null) {
                    currentApplication = try {
                        Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                            .invoke(null) as Application
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                }
                // Stored even when null, so a failed lookup is retried on the next call.
                val reference = SoftReference<Application>(currentApplication)
                AppHolder.applicationRef = reference
                application = reference.get()
            }
            (application?.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.getMetrics(dm)
            // Pixels divided by dots per inch give each side in inches, and the diagonal is the
            // root of their squared sum. Example: 1080 by 2340 pixels at 400 dpi gives 2.7 and
            // 5.85 inches, a diagonal of about 6.44, so the result is 1.
            val x: Double = (dm.widthPixels / dm.xdpi).toDouble().pow(2.toDouble())
            val y = (dm.heightPixels / dm.ydpi).toDouble().pow(2.toDouble())
            val screenInches = sqrt(y + x)
            // Below 6.5 inches gives 1, 6.5 up to 9 gives 2, and 9 or more gives 3; 0 is returned
            // only when the diagonal is NaN, for example from zero pixels over zero dpi.
            return when {
                screenInches < 6.5 -> {
                    1
                }
                screenInches >= 6.5 && screenInches < 9.0 -> {
                    2
                }
                screenInches >= 9.0 -> {
                    3
                }
                else -> {
                    0
                }
            }
        }

        /**
         * 获取鸿蒙系统版本号
         *
         * @return 如果是鸿蒙系统，返回版本号，其他系统返回空字符
         */
        @JvmStatic
        val harmonyOSVersion : String
            get() {
                var hos = ""
                try {
                    val clazz = Class.forName("android.os.SystemProperties")
                    val method = clazz.getMethod("get", String::class.java)
                    // Any failure, including an absent getter or a non-String result, leaves the
                    // empty string.
                    hos = method.invoke(clazz, "hw_sc.build.platform.version") as String
                } catch (ignore: Throwable) {
                }
                return hos
            }

        /**
         * The id is kept only in memory in OsBrandUtils.sessionId, so a new process starts without
         * one. Once it is non-empty it is returned as is.
         */
        @JvmStatic
        fun getSessionId() : String {
            if (OsBrandUtils.sessionId.isEmpty()) {
                // The emptiness check is repeated inside the lock so that a thread which waited
                // for it does not replace an id set meanwhile by another thread.
                synchronized(OsBrandUtils.HARMONY_CHECKER) {
                    if (OsBrandUtils.sessionId.isEmpty()) {
                        OsBrandUtils.sessionId = UUID.randomUUID().toString()
                    }
                }
            }
            return OsBrandUtils.sessionId
        }

        @JvmStatic
        fun getUUID(): String {
            var uuid = ConfigPrefsHolder.getSharedPreferences().getString("uid", "") ?: ""
            // An empty or missing stored value is replaced by a new UUID saved under uid, so later
            // calls, also in later processes, return that same value.
            if (uuid.isEmpty()) {
                uuid = UUID.randomUUID().toString()
                ConfigPrefsHolder.getSharedPreferences().edit().putString("uid", uuid).apply()
            }
            return uuid
        }

        @JvmStatic
        fun isHarmonyOS(): Boolean {
            return OsBrandUtils.HARMONY_CHECKER.isHarmonyOs()
        }
    }
}
