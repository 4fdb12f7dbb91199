/*
 * Reports whether the device's active network claims internet capability. It first needs an
 * Application context, taken from AppHolder's cached reference or, failing that, through
 * reflection on platform classes. A resolved application is stored back into
 * AppHolder.applicationRef as a SoftReference, so later calls skip the reflection. Every failure
 * is logged and reported as false.
 */
package ai.solsavia.code

import ai.solsavia.code.AppHolder.applicationRef
import ai.solsavia.common.log.logW
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import java.lang.ref.SoftReference

internal object NetworkStateHelper {
    val helper = NetworkChecker()

    class NetworkChecker {
        fun isNetworkAvailable(): Boolean {
            return try {
                var context: Context? = applicationRef?.get()

                if (context == null) {
                    var application: Application? = null
                    // 尝试使用 ActivityThread
                    runCatching {
                        val activityThreadClass = Class.forName("android.app.ActivityThread")
                        val currentApplicationMethod = activityThreadClass.getMethod("currentApplication")
                        application = currentApplicationMethod.invoke(null) as Application
                    }.onFailure {
                        it.printStackTrace()
                    }

                    // 如果 ActivityThread 获取失败，尝试使用 AppGlobals
                    if (application == null) {
                        runCatching {
                            val appGlobalsClass = Class.forName("android.app.AppGlobals")
                            val getInitialApplicationMethod = appGlobalsClass.getMethod("getInitialApplication")
                            application = getInitialApplicationMethod.invoke(null) as Application
                        }.onFailure {
                            it.printStackTrace()
                        }
                    }

                    // If both lookups fail, a SoftReference to null is stored and context stays
                    // null, so the !! below throws and the catch returns false.
                    val softReference = SoftReference<Application>(application)
                    applicationRef = softReference
                    context = softReference.get()
                }

                val cm = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                // No active network or no capabilities yields false. NET_CAPABILITY_INTERNET means
                // the network is meant to reach the internet, not that this has been validated.
                val activeNetwork = cm.activeNetwork ?: return false
                val capabilities = cm.getNetworkCapabilities(activeNetwork) ?: return false
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            } catch (e: Throwable) {
                logW("isNetworkAvailable error: " + Log.getStackTraceString(e))
                false
            }
        }
    }
}
