/*
 * Returns the "EmConfig" private SharedPreferences from the application context. When AppHolder
 * has no cached Application, it finds one by reflection and stores it back in AppHolder as a soft
 * reference. Every read of sharedPreferences repeats this check, so later reads reuse the cached
 * Application until the reference is cleared.
 */
package ai.solsavia.code

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import java.lang.ref.SoftReference
import java.lang.reflect.Method

internal object ConfigPrefsHolder {
    val instance = ConfigPrefs()

    fun getSharedPreferences(): SharedPreferences = instance.sharedPreferences

    internal class ConfigPrefs {
        val sharedPreferences: SharedPreferences get() {
            var context = AppHolder.applicationRef?.get()
            if (context == null) {
                // The first lookup calls ActivityThread's static currentApplication through
                // reflection; any failure is printed and yields null.
                var app = try {
                    val threadClazz = Class.forName("android.app.ActivityThread")
                    val method = threadClazz.getMethod("currentApplication")
                    method.invoke(null) as Application
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
                // The AppGlobals getInitialApplication lookup runs only when the first lookup gave
                // null.
                if (app == null) {
                    try {
                        val threadClazz = Class.forName("android.app.AppGlobals")
                        val method: Method = threadClazz.getMethod("getInitialApplication")
                        app = method.invoke(null) as Application
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                AppHolder.applicationRef = SoftReference<Application>(app)
                context = AppHolder.applicationRef?.get()
            }

            // Throws IllegalStateException when both lookups failed and nothing was cached.
            checkNotNull(context) { "Context is null" }
            return context.getSharedPreferences("EmConfig", Context.MODE_PRIVATE)
        }
    }
}
