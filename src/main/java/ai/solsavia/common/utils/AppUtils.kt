/*
 * Reads facts about the running app's own package (version code, version name, first install time)
 * from PackageManager, keeps a first-open timestamp in shared preferences, reads manifest
 * meta-data and checks whether another package is installed. The three package getters each take
 * the Application from AppHolder.applicationRef. When that soft reference is missing or cleared,
 * they resolve the Application by reflection and write a fresh reference back to AppHolder, the
 * same cache ContextUtils and DeviceUtils use. Each getter falls back to a zero or empty result
 * when no Application can be found.
 */
package ai.solsavia.common.utils

import ai.solsavia.code.AppHolder
import ai.solsavia.code.ConfigPrefsHolder
import ai.solsavia.code.ThrowableLogger
import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import java.lang.ref.SoftReference

/**
 * The private constructor leaves the companion object's static members as the only entry points.
 */
class AppUtils private constructor() {

    companion object {

        /**
         * version code
         */
        @JvmStatic
        val appVersionCode: Int
            get() {
                var versionCode = 0
                // Reuses the cached Application; the lookup below runs only when the reference is
                // absent or its referent was collected.
                var context: Context? = AppHolder.applicationRef?.get()
                if (context == null) {
                    // Resolve the process's application through reflection and cache it
                    var application: Application? = null
                    // ActivityThread.currentApplication is tried first; any failure, including a
                    // null result failing the non-null cast, is printed and yields null.
                    val currentApplication: Application? = try {
                        Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                            .invoke(null) as Application
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                    // AppGlobals.getInitialApplication is consulted only when the first lookup
                    // produced nothing; if it fails too, application stays null.
                    if (currentApplication == null) {
                        try {
                            application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                                .invoke(null) as Application
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    } else {
                        application = currentApplication
                    }
                    // A reference is stored even when application is null, so a later call finds
                    // an empty referent and repeats the lookup.
                    val reference = SoftReference<Application>(application)
                    AppHolder.applicationRef = reference
                    context = reference.get()
                }
                if (context != null) {
                    try {
                        val pInfo: PackageInfo = context.packageManager
                            .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                        // From API 28 the long version code is read; toInt keeps only its low 32
                        // bits, so the major part of the version code does not appear in the
                        // result.
                        versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            pInfo.longVersionCode.toInt()
                        } else {
                            pInfo.versionCode
                        }
                    } catch (e: Throwable) {
                        // Any failure is logged and the getter returns 0, the same value as when
                        // no context was found.
                        ThrowableLogger.logWarning(e, StringBuilder().append("a Failed to get version code: "))
                    }
                }
                return versionCode
            }

        /**
         * version
         */
        @JvmStatic
        @get:Throws(PackageManager.NameNotFoundException::class)
        val appVersionName: String?
            get() {
                // Stays empty when no Application is found; failures from getPackageInfo are not
                // caught and reach the caller, as the Throws annotation declares.
                var versionName: String? = ""
                var context: Context? = AppHolder.applicationRef?.get()
                if (context == null) {
                    // Resolve the process's application through reflection and cache it
                    var application: Application? = null
                    val currentApplication: Application? = try {
                        Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                            .invoke(null) as Application
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                    if (currentApplication == null) {
                        try {
                            application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                                .invoke(null) as Application
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    } else {
                        application = currentApplication
                    }
                    val reference = SoftReference<Application>(application)
                    AppHolder.applicationRef = reference
                    context = reference.get()
                }
                if (context != null) {
                    versionName = context.packageManager
                        .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).versionName
                }
                return versionName
            }

        /**
         * 安装时间
         */
        @JvmStatic
        @get:Throws(PackageManager.NameNotFoundException::class)
        val firstInstallTime: Long
            get() {
                // Returns 0 when no Application is found; as with appVersionName, getPackageInfo
                // failures propagate to the caller.
                var firstInstallTime: Long = 0
                var context: Context? = AppHolder.applicationRef?.get()
                if (context == null) {
                    // Resolve the process's application through reflection and cache it
                    var application: Application? = null
                    val currentApplication: Application? = try {
                        Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                            .invoke(null) as Application
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                    if (currentApplication == null) {
                        try {
                            application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                                .invoke(null) as Application
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    } else {
                        application = currentApplication
                    }
                    val reference = SoftReference<Application>(application)
                    AppHolder.applicationRef = reference
                    context = reference.get()
                }
                if (context != null) {
                    firstInstallTime = context.packageManager
                        .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).firstInstallTime
                }
                return firstInstallTime
            }

        @JvmStatic
        val firstOpenTime: Long
            get() {
                // The current time doubles as the default, so an equal result means nothing was
                // stored yet. That time is then saved, and later calls return it. Example: a first
                // call at 1000 saves and returns 1000, and a call at 5000 still returns 1000.
                val nowTime = System.currentTimeMillis()
                val firstOpenTime: Long = ConfigPrefsHolder.getSharedPreferences().getLong("FirstOpenTime", nowTime)
                if (firstOpenTime == nowTime) {
                    ConfigPrefsHolder.getSharedPreferences().edit().putLong("FirstOpenTime", firstOpenTime).apply()
                }
                return firstOpenTime
            }

        /**
         * 读取meta-data中的参数
         */
        @JvmStatic
        fun getMetaData(context: Context?, key: String?): String? {
            return try {
                // The !! turns a null context into an exception that the catch below handles, as
                // does a missing meta-data bundle; both give an empty string, while an absent key
                // gives null from getString.
                context!!.packageManager.getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                ).metaData.getString(key)
            } catch (e: Throwable) {
                ThrowableLogger.logWarning(e, StringBuilder().append("a Failed to load meta-data, NameNotFound: "))
                ""
            }
        }

        /**
         * 判断包名的应用是否已经安装
         */
        @JvmStatic
        fun isApkInstalled(context: Context, pkgName: String?): Boolean {
            var flag = false
            try {
                // A null package name is queried as an empty string; the result is true only if
                // getPackageInfo returns without throwing, and any Throwable leaves it false.
                context.packageManager.getPackageInfo(pkgName ?: "", PackageManager.GET_GIDS)
                flag = true
            } catch (ignore: Throwable) {
            }
            return flag
        }
    }
}
