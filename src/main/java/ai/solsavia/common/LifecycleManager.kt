/*
 * A public static facade over ActivityLifecycleManager. It attaches that object to an Application
 * as its activity lifecycle callback. It also reads back the current activity, the foreground flag
 * and a per-activity tag from that object. Two of its lists, lifecycleCallbacks and
 * appStatusListeners, are edited here: null inputs are ignored and adds are skipped for entries
 * already present.
 */
package ai.solsavia.common

import ai.solsavia.code.ActivityLifecycleManager
import android.app.Activity
import android.app.Application

/**
 * 生命周期管理器，根据需求管理当前使用到的 [Application] 启用所有的生命周期添加功能
 */
class LifecycleManager private constructor() {

    companion object {

        /**
         * 注册生命周期处理回调配置
         *
         * @param application 一般为[Application]
         */
        @JvmStatic
        fun registerLifecycleCallback(application: Application?) {
            // A null application is ignored without any error.
            application?.run {
                ActivityLifecycleManager.run {
                    // Unregistering first means a repeated call leaves the callback registered
                    // once. Without it, each lifecycle event would be delivered once per
                    // registration.
                    unregisterActivityLifecycleCallbacks(this)
                    registerActivityLifecycleCallbacks(this)
                }
            }
        }

        /**
         * 获取当前应用的[Activity]
         *
         * @see [ActivityLifecycleManager.currentActivity]
         */
        @JvmStatic
        fun getActivity(): Activity? {
            // Returns null both when no holder is set and when the holder's get() yields null.
            return ActivityLifecycleManager.currentActivity?.get()
        }

        /**
         * 当前应用是否处于前台状态
         *
         * @see [ActivityLifecycleManager.foreground]
         */
        @JvmStatic
        fun isAppForeground(): Boolean {
            return ActivityLifecycleManager.foreground
        }

        /**
         * 创建每一个[Activity]的唯一标识
         *
         * @param activity
         *
         * @see [ActivityLifecycleManager.activityTag]
         */
        @JvmStatic
        fun hash(activity: Activity): String {
            // The tag comes entirely from ActivityLifecycleManager.activityTag; nothing is
            // computed here.
            return ActivityLifecycleManager.activityTag(activity)
        }

        /**
         * 添加一个生命周期回调
         *
         * @see [ActivityLifecycleManager.lifecycleCallbacks]
         *
         * @param callback
         */
        @JvmStatic
        fun addOnActivityLifecycleCallback(callback: OnActivityLifecycleCallback?) {
            ActivityLifecycleManager.run {
                // The contains check means a callback added through this method appears at most
                // once in the list.
                callback?.takeIf { !lifecycleCallbacks.contains(it) }?.let { lifecycleCallbacks.add(it) }
            }
        }

        /**
         * 移除一个生命周期回调
         *
         * @see [ActivityLifecycleManager.lifecycleCallbacks]
         *
         * @param callback
         */
        @JvmStatic
        fun removeOnActivityLifecycleCallback(callback: OnActivityLifecycleCallback?) {
            // Passing null, or a callback that is not in the list, changes nothing.
            callback?.let { ActivityLifecycleManager.lifecycleCallbacks.remove(it) }
        }

        /**
         * 添加一个App前后台状态监听回调
         *
         * @see [ActivityLifecycleManager.appStatusListeners]
         *
         * @param listener
         */
        @JvmStatic
        fun addOnAppStatusChangedListener(listener: OnAppStatusChangedListener?) {
            ActivityLifecycleManager.run {
                // Same at-most-once rule as for lifecycle callbacks, with null ignored.
                listener?.takeIf { !appStatusListeners.contains(it) }?.let { appStatusListeners.add(it) }
            }
        }

        /**
         * 移除一个App前后台状态监听回调
         *
         * @see [ActivityLifecycleManager.appStatusListeners]
         *
         * @param listener
         */
        @JvmStatic
        fun removeOnAppStatusChangedListener(listener: OnAppStatusChangedListener?) {
            // Passing null, or a listener that is not in the list, changes nothing.
            listener?.let { ActivityLifecycleManager.appStatusListeners.remove(it) }
        }
    }

}
