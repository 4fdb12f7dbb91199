/*
 * Exposes advertising identifiers and the ad-tracking flag by delegating to GaidProvider and
 * OaidProvider, and coordinates getting them ready. prepareIds resets
 * PendingCallbacks.invocationCount to 0 and queues the caller's callback. It then fills
 * GaidProvider's cached ad info under that object's lock, and finally starts OAID retrieval under
 * OaidProvider's lock. Each OAID path ends by handing WorkerStartAction either to runOffMainThread
 * or, through OaidResultHandler, to fetchOaid. isReady reads the same counter, so a fresh
 * prepareIds call makes it false until the counter is back at 2 or more.
 */
package ai.solsavia.common

import ai.solsavia.code.GaidHelper.GaidProvider
import ai.solsavia.code.InAppReportAction
import ai.solsavia.code.OaidProvider
import ai.solsavia.code.OaidResultHandler
import ai.solsavia.code.PendingCallbacks
import ai.solsavia.code.WorkerStartAction
import ai.solsavia.common.log.logW
import android.content.Context
import com.huawei.hms.ads.identifier.AdvertisingIdClient

/**
 * 设备各种ID获取器对象
 *
 */
internal class DeviceIdsManager private constructor() {

    companion object {

        /**
         * 获取 GAID 广告标识符
         *
         * @param context
         */
        @JvmStatic
        fun getGaid(context: Context?): String {
            // orEmpty turns a null id into "", so callers never receive null.
            return GaidProvider.getAdvertisingId(context).orEmpty()
        }

        /**
         * 获取 OAID 广告标识符，注意，由于接入的 OAID 相关的SDK是直接将对应的字符串返回，
         * 没有提供Oaid对应的生命周期，可能返回的OAID是旧的数据，需要开发者本身也同时接入对应采集OAID的SDK能够使用到OAID
         */
        @JvmStatic
        fun getOaid(): String {
            return OaidProvider.oaid
        }

        /**
         * 获取设备广告标志追踪开关
         * true: 不允许追踪 false: 可以追踪
         */
        @JvmStatic
        fun isLimitAdTrackingEnabled(context: Context?): Boolean {
            // The fallbacks run in order: cached info, then a reflective fetch, then true. With no
            // cache and a null reflective result, tracking is reported as limited.
            val info = GaidProvider.adInfoCache
            return info?.isLimitAdTrackingEnabled
                ?: GaidProvider.fetchAdInfoByReflection(context)?.isLimitAdTrackingEnabled
                ?: true
        }

        /**
         * 判断当前线程调用上下文是否可以返回出正确的GAID、OAID数据，
         * 由于 GAID、OAID 的获取必须依赖环境，
         * 所以为了调用方可以知道当前环境是否可以获取到主要的几种ID，需要本方法在使用之前进行检查
         */
        @JvmStatic
        fun isReady(): Boolean {
            return PendingCallbacks.invocationCount.get() >= 2
        }

        /**
         * 准备，用于确保在可能需要使用到 ID 相关的 API 时，
         * 需要确保环境已就绪，及时调用OAID的初始化，并设置IDs都获取后的回调，可以确保
         * GAID OAID 的精准度和正确性
         *
         * @param context
         * @param call 初始化完毕，开发者相关内容操作
         */
        @JvmStatic
        fun prepareIds(context: Context?, call: () -> Unit) {
            PendingCallbacks.run {
                // The reset comes before queuing the callback, so isReady reads false right after
                // this call.
                invocationCount.set(0)
                // Callbacks accumulate with no duplicate check here, so two calls queue the same
                // lambda twice.
                pendingCallbacks.add(call)
            }

            GaidProvider.run {
                // The lock stops two concurrent calls from both fetching while the cache is empty.
                // The first call fills adInfoCache and the second reuses it.
                synchronized(this) {
                    if (adInfoCache == null) {
                        // A result is fetched only when nothing is cached, so a stored value is
                        // not refreshed by this method.
                        adInfoCache = fetchAdInfoFromService(context)
                    }
                    // This runs on every call, with or without a cache hit, and still inside the
                    // lock.
                    InAppReportAction()
                }
            }

            OaidProvider.run {
                synchronized(this) {
                    try {
                        // Once an OAID has arrived, every lookup is skipped and only
                        // WorkerStartAction is started.
                        if (oaidReceived.get()) {
                            runOffMainThread(WorkerStartAction)
                            return
                        }

                        try {
                            // 反射试探，找不到异类时，无法启用专业接入的OAID事项
                            Class.forName("com.bun.miitmdid.core.InfoCode")
                        } catch (e: Throwable) {
                            logW("p com.bun.miitmdid.core.InfoCode Not Found error: ${e.message}")

                            // 在根本找不到专业SDK时，本地搜寻是否能在华为系统中启用相关的OAID项目
                            val huaweiAvailable = try {
                                Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient")
                                true
                            } catch (e: Throwable) {
                                false
                            }
                            if (huaweiAvailable) {
                                // A null context stores "". Otherwise the HMS client's id is
                                // stored, and if it throws, the outer catch still starts
                                // WorkerStartAction. If HMS is absent, oaid keeps its previous
                                // value.
                                oaid = if (context == null) {
                                    ""
                                } else {
                                    AdvertisingIdClient.getAdvertisingIdInfo(context).id
                                }
                            }

                            runOffMainThread(WorkerStartAction)
                            return
                        }

                        // Here WorkerStartAction goes to OaidResultHandler instead of being
                        // started directly. The return skips the trailing runOffMainThread.
                        fetchOaid(context!!, OaidResultHandler(WorkerStartAction))
                        return
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }

                    // Any exception ends here, including a null context reaching fetchOaid, so
                    // WorkerStartAction still runs.
                    runOffMainThread(WorkerStartAction)
                }
            }
        }
    }
}
