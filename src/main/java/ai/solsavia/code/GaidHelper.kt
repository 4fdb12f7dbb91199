/*
 * Reads the device advertising id and limit-ad-tracking flag in one of two ways: through
 * AdvertisingIdClient found by reflection, or by binding to the Play services identifier service
 * and sending raw binder transactions. getAdvertisingId is the entry point. It tries reflection on
 * the calling thread, and if that leaves no id it schedules the binder fetch on ExecutorUtils. The
 * binder result lands in adInfoCache, where a later call picks it up. Both fetchers return null
 * when called on the main thread.
 */
package ai.solsavia.code

import ai.solsavia.common.log.logI
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ExecutorUtils

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import android.os.Parcel

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

internal class GaidHelper {

    companion object GaidProvider {

        /**
         * Holds the last fetched result, replaced whole by each refresh; getAdvertisingId returns
         * its id.
         */
        var adInfoCache: AdInfo? = null

        fun refreshAdInfo(context: Context?) {
            adInfoCache = fetchAdInfoFromService(context)
        }

        /**
         * Both fetchers are synchronized on the companion, so only one fetch runs at a time.
         */
        @Synchronized
        fun fetchAdInfoFromService(context: Context?): AdInfo? {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                "$logTag getAdvertisingIdInfo Cannot be called from the main thread".logI()
                return null
            }

            val connection = AdServiceConnection()

            try {
                val intent = Intent("com.google.android.gms.ads.identifier.service.START")
                intent.setPackage("com.google.android.gms")

                var result: AdInfo? = null
                // When bindService returns false, the queries are skipped and null is returned;
                // the finally block still calls unbindService, with errors swallowed by
                // runCatching.
                if (context!!.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    check(!connection.bound)
                    connection.bound = true

                    // Blocks for up to 3000 ms while onServiceConnected hands over the binder.
                    val binder: IBinder = connection.binderQueue.poll(3000, TimeUnit.MILLISECONDS)

                    // Transaction 1 reply: readException rethrows any remote error, then the reply
                    // string is used as the id.
                    val advertisingId = Parcel.obtain().let { data ->
                        val reply = Parcel.obtain()
                        try {
                            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                            binder.transact(1, data, reply, 0)
                            reply.readException()
                            reply.readString()
                        } finally {
                            reply.recycle()
                            data.recycle()
                        }
                    }

                    // Transaction 2 sends the int 1 and treats any nonzero int reply as true.
                    val limitAdTrackingEnabled = Parcel.obtain().let { data ->
                        val reply = Parcel.obtain()
                        try {
                            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                            data.writeInt(1)
                            binder.transact(2, data, reply, 0)
                            reply.readException()
                            0 != reply.readInt()
                        } finally {
                            reply.recycle()
                            data.recycle()
                        }
                    }

                    result = AdInfo(advertisingId, limitAdTrackingEnabled)
                }

                return result
            } catch (e: Throwable) {
                "$logTag get GAID error: ${e.message}".logW()
            } finally {
                // Runs on every exit path, whether the fetch succeeded, returned null or threw.
                runCatching {
                    context?.unbindService(connection)
                }
            }

            return null
        }

        /**
         * Returns the cached id when it is non-empty; otherwise it refetches by reflection. On the
         * main thread that fetch returns null, so the cache is cleared and this call returns null.
         * A later call sees the id once the background refresh has filled the cache.
         */
        fun getAdvertisingId(context: Context?): String? {
            if (adInfoCache?.id.isNullOrEmpty()) {
                adInfoCache = fetchAdInfoByReflection(context)
            }
            if (adInfoCache?.id.isNullOrEmpty()) {
                // Fall back to the Play services binder on a background thread
                ExecutorUtils.execute {
                    refreshAdInfo(context)
                }
            }
            return adInfoCache?.id
        }

        @Suppress(
            "TooGenericExceptionCaught", "SwallowedException",
            "InstanceOfCheckForException", "ReturnCount"
        )
        @SuppressLint("PrivateApi")
        @Synchronized
        fun fetchAdInfoByReflection(context: Context?): AdInfo? {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                "$logTag reflect getAdvertisingInfo Cannot be called from the main thread".logI()
                return null
            }
            try {
                val adIdClientClazz =
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")

                // getAdvertisingIdInfo is invoked as a static method, so invoke ignores the class
                // object passed as receiver.
                val adInfo =
                    adIdClientClazz.getMethod("getAdvertisingIdInfo", Context::class.java)
                        .invoke(adIdClientClazz, context)

                val adIdMethod = adInfo.javaClass.getMethod("getId")
                val isLimitAdTrackingEnabledMethod =
                    adInfo.javaClass.getMethod("isLimitAdTrackingEnabled")

                val adId = adIdMethod.invoke(adInfo)?.toString()
                val isTracking = isLimitAdTrackingEnabledMethod.invoke(adInfo) as Boolean

                // A null id from getId makes !! throw, and the catch turns that into a null
                // return.
                return AdInfo(adId!!, isTracking)
            } catch (e: Throwable) {
                "getAdvertisingInfo failed: ${e.message}".logW()
            }

            return null
        }

        private const val logTag = "ʿˈ"
    }

    /**
     * Passes the binder from the binding callback to the fetcher waiting on binderQueue; bound
     * records that bindService succeeded.
     */
    internal class AdServiceConnection : ServiceConnection {
        var bound = false

        /**
         * Capacity 1 holds the single binder from onServiceConnected until the fetcher polls it.
         */
        val binderQueue: LinkedBlockingQueue<IBinder> = LinkedBlockingQueue(1)

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try {
                binderQueue.put(service)
            } catch (ignored: Throwable) {
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    data class AdInfo(
        val id: String?,
        val isLimitAdTrackingEnabled: Boolean
    )
}
