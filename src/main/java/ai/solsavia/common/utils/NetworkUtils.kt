/*
 * Reports the device's connection type, carrier codes, country and operator name, and whether a
 * network is available, as static calls usable from Java. Every method except isNetworkAvailable
 * first reads the application context from AppHolder.applicationRef. If that is empty, it finds
 * the application by reflection, through ActivityThread.currentApplication and then
 * AppGlobals.getInitialApplication, and stores the result back as a SoftReference so later calls
 * reuse it. The context then feeds ConnectivityManager, TelephonyManager or resource configuration
 * lookups. When no context can be found, the methods return 0 or an empty string.
 */
package ai.solsavia.common.utils

import ai.solsavia.code.AppHolder
import ai.solsavia.code.NetworkStateHelper
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.*
import android.text.TextUtils
import java.lang.ref.SoftReference

/**
 * The private constructor keeps the class from being instantiated, so it only holds the
 * companion's static methods.
 */
class NetworkUtils private constructor() {
    companion object {
        /**
         * 0: unknown or no network, 1: ethernet, 2: wifi, 3: mobile of unknown type,
         * 4..7: mobile, by radio type.
         */
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun getConnectType(): Int {
            // Stays 0 when no context is found, when there is no active network, or when the
            // active type is none of the three handled below.
            var connectType = 0
            // This cached context is shared with the other lookups in this class; an unset holder
            // or a collected SoftReference yields null here.
            var context = AppHolder.applicationRef?.get()
            if (context == null) {
                var application: Application? = null
                try {
                    // ActivityThread.currentApplication is a hidden framework method, so it is
                    // reached through reflection, and any failure is only logged.
                    val activityThread = Class.forName("android.app.ActivityThread")
                    application = activityThread.getMethod("currentApplication").invoke(null) as Application
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                if (application == null) {
                    try {
                        // Second route, tried only when the first one returned nothing or threw.
                        val activityThread = Class.forName("android.app.AppGlobals")
                        application = activityThread.getMethod("getInitialApplication").invoke(null) as Application
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                // The reference is stored even when both routes failed; it then wraps null, so the
                // next call sees null again and repeats the lookup.
                AppHolder.applicationRef = SoftReference(application)
                context = AppHolder.applicationRef?.get()
            }
            context?.let {
                val connectMgr = it.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                // With no active network (offline) this is null, which matches no branch and
                // leaves the result at 0.
                val info = connectMgr?.activeNetworkInfo?.type
                when (info) {
                    ConnectivityManager.TYPE_ETHERNET -> {
                        connectType = 1
                    }

                    ConnectivityManager.TYPE_WIFI -> {
                        connectType = 2
                    }

                    ConnectivityManager.TYPE_MOBILE -> {
                        // 3 is kept when the radio type cannot be read, is unknown or is not
                        // listed below; for example NETWORK_TYPE_UNKNOWN stays at 3 while
                        // NETWORK_TYPE_LTE becomes 6.
                        connectType = 3
                        try {
                            val mobileInfo =
                                it.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                            // A missing TelephonyManager is treated as NETWORK_TYPE_UNKNOWN, and
                            // any throwable from reading the network type is swallowed by the
                            // catch below.
                            when (mobileInfo?.networkType?: NETWORK_TYPE_UNKNOWN) {
                                // Second-generation radio types.
                                NETWORK_TYPE_GPRS,
                                NETWORK_TYPE_EDGE,
                                NETWORK_TYPE_CDMA,
                                NETWORK_TYPE_1xRTT,
                                NETWORK_TYPE_IDEN,
                                NETWORK_TYPE_GSM -> {
                                    connectType = 4
                                }

                                // Third-generation radio types, including the HSPA and EVDO
                                // families and TD-SCDMA.
                                NETWORK_TYPE_UMTS,
                                NETWORK_TYPE_EVDO_0,
                                NETWORK_TYPE_EVDO_A,
                                NETWORK_TYPE_HSDPA,
                                NETWORK_TYPE_HSUPA,
                                NETWORK_TYPE_HSPA,
                                NETWORK_TYPE_EVDO_B,
                                NETWORK_TYPE_EHRPD,
                                NETWORK_TYPE_HSPAP,
                                NETWORK_TYPE_TD_SCDMA -> {
                                    connectType = 5
                                }

                                // 4G
                                NETWORK_TYPE_LTE -> {
                                    connectType = 6
                                }
                                // 5G
                                NETWORK_TYPE_NR -> {
                                    connectType = 7
                                }

                            }
                        } catch (e: Throwable) {
                        }
                    }
                }
            }
            return connectType
        }
        /**
         * Joins the configuration's mobile country code and mobile network code as decimal
         * integers, so mcc 310 and mnc 260 give "310260"; returns an empty string when no context
         * can be resolved.
         */
        @JvmStatic
        /**
         * 获取 mmc + mnc
         */
        @SuppressLint("MissingPermission")
        fun getMCCMNC(): String {
            var context = AppHolder.applicationRef?.get()
            if (context == null) {
                var application: Application? = null
                try {
                    val activityThread = Class.forName("android.app.ActivityThread")
                    application = activityThread.getMethod("currentApplication").invoke(null) as Application
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                if (application == null) {
                    try {
                        val activityThread = Class.forName("android.app.AppGlobals")
                        application = activityThread.getMethod("getInitialApplication").invoke(null) as Application
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                AppHolder.applicationRef = SoftReference(application)
                context = AppHolder.applicationRef?.get()
            }
            return context?.run {
                "${resources.configuration.mcc}${resources.configuration.mnc}"
            } ?: ""
        }
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun getNetworkCountryIso(): String? {
            var mcc_mnc: String? = ""
            // The whole lookup, context resolution included, sits inside one try, so any throwable
            // leaves mcc_mnc at its last assigned value, which starts as the empty string.
            try {
                var context = AppHolder.applicationRef?.get()
                if (context == null) {
                    var application: Application? = null
                    try {
                        val activityThread = Class.forName("android.app.ActivityThread")
                        application =
                            activityThread.getMethod("currentApplication").invoke(null) as Application
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    if (application == null) {
                        try {
                            val activityThread = Class.forName("android.app.AppGlobals")
                            application =
                                activityThread.getMethod("getInitialApplication").invoke(null) as Application
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    AppHolder.applicationRef = SoftReference(application)
                    context = AppHolder.applicationRef?.get()
                }
                context?.run {
                    val manager = getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    val simCountryIso = manager?.simCountryIso
                    // The SIM's country is preferred; only when it is null or empty does the code
                    // fall back to the country of the registered network, which may itself be null
                    // or empty.
                    if (!TextUtils.isEmpty(simCountryIso)) {//sim card
                        mcc_mnc = simCountryIso
                    } else
                        mcc_mnc = manager?.networkCountryIso
                }
            } catch (e: Throwable) {
            }
            return mcc_mnc
        }
        /**
         * 获取运营商
         */
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun getNetworkOperator(): String? {
            // Ends as null when the TelephonyManager is unavailable or reports no operator name,
            // and as an empty string only when no context could be found.
            var res: String? = null
            var context = AppHolder.applicationRef?.get()
            if (context == null) {
                var application: Application? = null
                try {
                    val activityThread = Class.forName("android.app.ActivityThread")
                    application = activityThread.getMethod("currentApplication").invoke(null) as Application
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                if (application == null) {
                    try {
                        val activityThread = Class.forName("android.app.AppGlobals")
                        application = activityThread.getMethod("getInitialApplication").invoke(null) as Application
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                AppHolder.applicationRef = SoftReference(application)
                context = AppHolder.applicationRef?.get()
            }
            context?.let {
                val manager = it.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                res = manager?.networkOperatorName
            }?: let {
                res = ""
            }
            return res
        }
        @JvmStatic

        fun isNetworkAvailable(): Boolean {
            // Delegates entirely to NetworkStateHelper.helper; no context lookup happens here.
            return NetworkStateHelper.helper.isNetworkAvailable()
        }
    }
}
