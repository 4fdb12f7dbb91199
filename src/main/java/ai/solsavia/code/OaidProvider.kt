/*
 * Fetches the OAID through MdidSdkHelper and passes it to a callback, with shared companion state.
 * The process loads the native library, initialises the certificate from assets once, starts the
 * SDK and handles its return code. A failure code reports null through the same listener. An async
 * code schedules a one-second timeout. The oaidReceived flag is shared with runOffMainThread and
 * the timeout task and decides whether a later result still reaches the callback.
 */
package ai.solsavia.code

import ai.solsavia.code.ThrowableLogger.logWarning
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ExecutorUtils
import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class OaidProvider {

    companion object OaidLoader {
        /**
         * fetchOaid sets this to false and runOffMainThread sets it to true. While it is true, a
         * listener result is stored in oaid but not passed on, and the timeout task stays silent.
         */
        val oaidReceived = AtomicBoolean(false)
        /**
         * This holds the last supplied value, or "" when the supplier or its oaid is null.
         */
        var oaid: String = ""
        /**
         * After a successful init, later fetches skip reading the certificate. A failed init is
         * retried on the next fetch.
         */
        var certReady = false

        fun runOffMainThread(callback: () -> Unit) {
            oaidReceived.set(true)
            // The flushed callbacks may send requests (the init request), so they leave the main thread.
            if (ExecutorUtils.isMainThread()) {
                // On the main thread the callback is handed to the executor. On any other thread
                // it runs inline before this method returns.
                ExecutorUtils.execute {
                    invokeCallback(callback)
                }
            } else {
                callback.invoke()
            }
        }

        fun fetchOaid(context: Context, callback: (String) -> Unit) {
            // Resetting the flag lets this fetch's result reach its callback again.
            oaidReceived.set(false)
            try {
                // A load failure is only logged, and the fetch continues into the SDK calls.
                System.loadLibrary("msaoaidsec")
            } catch (t: Throwable) {
                logWarning(t, StringBuilder().append("p get Oaid error: "))
            }

            // 检查SDK版本
            if (MdidSdkHelper.SDK_VERSION_CODE != 20220815) {
                logW("p SDK version not match: ${MdidSdkHelper.SDK_VERSION_CODE}")
            }

            // 初始化证书
            if (!certReady) {
                // The asset name is derived from the package, e.g. package a.b reads
                // "a.b.cert.pem".
                val certFileName = context.packageName + ".cert.pem"
                val pemCert = try {
                    // Each line is re-joined with a trailing newline. A missing or unreadable
                    // asset passes "" to InitCert.
                    BufferedReader(InputStreamReader(context.assets.open(certFileName))).use { reader ->
                        buildString {
                            var line = reader.readLine()
                            while (line != null) {
                                append(line)
                                append('\n')
                                line = reader.readLine()
                            }
                        }
                    }
                } catch (e: Throwable) {
                    logWarning(e, StringBuilder().append("p loadPemFromAssetFile failed: "))
                    ""
                }
                certReady = MdidSdkHelper.InitCert(context, pemCert)
                if (!certReady) {
                    logW("pgetDeviceIds: cert init failed")
                }
            }

            // 创建OAID监听器
            val listener = IIdentifierListener { supplier ->
                onIdsAvailable(callback, supplier)
            }

            // 初始化MSA SDK获取OAID，按返回码处理
            val code = MdidSdkHelper.InitSdk(context, true, listener)
            // Every branch except the sync and async ones logs its message and then reports null
            // through the listener, which gives the callback "".
            var msg: String
            when (code) {
                1008612 -> {
                    msg = "pdevice not supported"
                }
                1008611 -> {
                    msg = "pmanufacturer not supported"
                }
                1008613 -> {
                    msg = "pfailed to load config file"
                }
                1008616 -> {
                    msg = "pcert not init or check not pass"
                }
                1008614 -> {
                    msg = "presult delay (async)"
                    logD(msg)
                    // 延迟1秒检查结果
                    ExecutorUtils.schedule(OaidTimeoutTask(listener), 1, TimeUnit.SECONDS)
                    return
                }
                1008615 -> {
                    msg = "psdk call error"
                }
                1008610 -> {
                    msg = "presult ok (sync)"
                    logD(msg)
                    // This branch schedules no timeout and leaves delivery to the listener.
                    return
                }
                else -> {
                    msg = "pgetDeviceIds: unknown code: $code"
                }
            }
            logW(msg)
            listener.onSupport(null)
        }

        private fun onIdsAvailable(
            callback: (String) -> Unit,
            supplier: IdSupplier?
        ) {
            // The value is stored before the flag is checked, so oaid is updated even when the
            // callback is skipped.
            oaid = supplier?.oaid ?: ""
            if (oaidReceived.get()) {
                // 已有兜底结果回调，直接忽略
                return
            }
            callback(oaid)
        }

        private fun invokeCallback(callback: () -> Unit) {
            callback()
        }
    }

    /**
     * The task holds the listener so it can deliver a null result if nothing was received when it
     * runs.
     */
    class OaidTimeoutTask(private val listener: IIdentifierListener?) : Runnable {
        override fun run() {
            logW("p get oaid result delay timeout")
            if (listener != null && oaidReceived.get().not()) {
                // 没有返回结果，通知listener没有OAID
                listener.onSupport(null)
            }
        }
    }
}
