/*
 * Gives static access to the current foreground Activity, kept by LifecycleManager, and to the
 * process Application. The Application is cached in AppHolder.applicationRef and resolved by
 * reflection when the cache is empty. startActivity builds on both, launching from the Activity
 * when one exists and from the Application otherwise.
 */
package ai.solsavia.common.utils

import ai.solsavia.code.AppHolder
import ai.solsavia.common.LifecycleManager
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import java.lang.ref.SoftReference

/**
 * sdk上下文管理
 */
class ContextUtils private constructor() {

    companion object {
        /**
         * 获得当前正在running状态的activity
         */
        @JvmStatic
        val activity: Activity?
            get() = LifecycleManager.getActivity()

        /**
         * The JvmName annotations give Java callers currentActivity and currentApplication,
         * keeping these functions apart from the getters the JvmStatic properties generate.
         */
        @JvmName("currentActivity")
        fun getActivity(): Activity? = activity

        @JvmName("currentApplication")
        fun getApplication(): Application? = application

        @JvmStatic
        val application: Application?
            get() {
                val cached: Application? = AppHolder.applicationRef?.get()
                if (cached != null) {
                    return cached
                }
                // Resolve the process's application through reflection and cache it
                var application: Application? = null
                // Same order as AppUtils: ActivityThread first, AppGlobals only if that fails, and
                // a null result from either lands in the catch because of the non-null cast.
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
                // Even a null result is cached, so the next call finds an empty referent and
                // retries the reflection.
                val reference = SoftReference<Application>(application)
                AppHolder.applicationRef = reference
                return reference.get()
            }

        /**
         * 通过包名获取应用的第一个启动的Intent
         *
         * @param context 上下文
         * @return Intent
         */
        @JvmStatic
        fun getLauncherIntent(context: Context?): Intent? {
            return context?.packageManager?.getLaunchIntentForPackage(context.packageName)
        }

        @JvmStatic
        fun isDestroyed(activity: Activity): Boolean {
            return activity?.isDestroyed ?: true
        }

        @JvmStatic
        fun startActivity(intent: Intent) {
            val activity = LifecycleManager.getActivity()
            if (activity != null) {
                activity.startActivity(intent)
                return
            }
            // Without a foreground Activity, the launch comes from the Application context, which
            // Android only permits with FLAG_ACTIVITY_NEW_TASK; if the Application is also null,
            // nothing is started.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            application?.startActivity(intent)
        }
    }
}
