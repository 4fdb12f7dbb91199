/*
 * Builds the shared device and app fields for request bodies and runs blocking HTTP calls over
 * HttpURLConnection. The GET, POST and download methods open a connection through
 * HttpHelper.helper, set the method and headers, then read it before disconnecting in a finally
 * block, so the connection is released on every path. GET and POST read the whole body into
 * memory. Download instead streams a 200 body into a file and then reads only the code and
 * headers.
 */
package ai.solsavia.common.utils.http

import ai.solsavia.common.DeviceIdsManager
import ai.solsavia.common.log.LogSettingsKt.isDevDebugEnabled
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.AppUtils
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.DeviceUtils
import ai.solsavia.common.utils.IOUtils
import ai.solsavia.common.utils.NetworkUtils
import ai.solsavia.common.utils.ScreenUtils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.FileUtils

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.util.Locale
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

/**
 * Only the companion's static members are usable, because the private constructor prevents
 * instances.
 */
class BaseRequest private constructor() {

    companion object {

        /**
         * Returns a new JSONObject on each call, so callers can add their own fields without
         * affecting later requests. Units differ: fit and flt are divided by 1000 to seconds,
         * while ts stays in milliseconds.
         */
        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
        fun baseRequestFields(): JSONObject {
            val context = ContextUtils.getApplication() as Context
            // For zo, rawOffset ignores daylight saving and integer division truncates, so
            // 19,800,000 ms gives 330 and -18,000,000 ms gives -300 all year.
            val jsonObject = JSONObject()
            // fit seconds since first install
            jsonObject.put("fit", AppUtils.firstInstallTime / 1000)
            // flt seconds since first launch
            jsonObject.put("flt", AppUtils.firstOpenTime / 1000)
            // utc offset minutes
            jsonObject.put("zo", TimeZone.getDefault().rawOffset / 60000)
            // TimeZone ID eg: America/New_York
            jsonObject.put("tz", TimeZone.getDefault().id)
            jsonObject.put("session", DeviceUtils.getSessionId())
            jsonObject.put("uid", DeviceUtils.getUUID())
            val oaid = DeviceIdsManager.getOaid()
            // oaid and lang are left out rather than sent empty when unavailable.
            if (!oaid.isNullOrEmpty()) {
                jsonObject.put("oaid", oaid)
            }
            val language = Locale.getDefault().toLanguageTag()
            if (!language.isNullOrEmpty()) {
                jsonObject.put("lang", language)
            }

            jsonObject.put("bundle", context.packageName)
            jsonObject.put("make", Build.MANUFACTURER)
            jsonObject.put("brand", Build.BRAND)
            jsonObject.put("model", Build.MODEL)
            // os is 2 when isHarmonyOS reports true, otherwise 1.
            jsonObject.put("os", if (DeviceUtils.isHarmonyOS()) 2 else 1)
            jsonObject.put("sdk", 1)
            jsonObject.put("osv", Build.VERSION.RELEASE)
            jsonObject.put("appv", AppUtils.appVersionName)
            jsonObject.put("sdkv", "1.4.1")
            jsonObject.put("width", ScreenUtils.getPhoneWidth(context))
            jsonObject.put("height", ScreenUtils.getPhoneHeight(context))
            jsonObject.put("ts", System.currentTimeMillis()) // UTC Unix timestamp for device (in milliseconds)
            jsonObject.put("contype", NetworkUtils.getConnectType())

            jsonObject.put("carrier", NetworkUtils.getNetworkOperator())
            jsonObject.put("mccmnc", NetworkUtils.getMCCMNC())
            var iso = NetworkUtils.getNetworkCountryIso()

            // A null and an empty country ISO both leave iso null, so gcy is absent from the
            // object rather than sent as an empty string.
            if (iso?.isNotEmpty() != true) {
                iso = null
            }
            iso?.let { jsonObject.put("gcy", it) }

            return jsonObject
        }

        /**
         * The caller chooses whether redirects are followed. The body is read before the finally
         * block disconnects. An IOException from opening or reading still propagates after the
         * connection is released.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun get(
            url: String,
            header: Map<String, String>?,
            followRedirects: Boolean
        ): HttpResponse {
            val helper = HttpHelper.helper
            val con = helper.openConnection(url)
            try {
                con.requestMethod = "GET"
                con.instanceFollowRedirects = followRedirects
                helper.applyHeaders(con, header)
                return helper.readResponse(con, true)
            } finally {
                helper.disconnect(con)
            }
        }

        /**
         * 执行Post的Http请求
         */
        @JvmStatic
        @Throws(IOException::class)
        fun postWithException(url: String, headers: Map<String, String>?, body: ByteArray?): HttpResponse? {
            val helper = HttpHelper.helper
            // An empty url returns null without opening a connection, so callers must handle both
            // a null result and a thrown IOException.
            if (url.isNotEmpty()) {
                var connection: HttpURLConnection? = null
                try {
                    connection = helper.openConnection(url)
                    connection.apply {
                        requestMethod = "POST"
                        useCaches = false
                        doInput = true
                        // Redirects are not followed here, so a 3xx comes back as a non-200
                        // response with its body in msg.
                        instanceFollowRedirects = false
                        helper.applyHeaders(this, headers)
                        // doOutput is enabled only when a body exists. The stream is written and
                        // closed before readResponse asks for the response code, which is what
                        // sends the request.
                        if (body != null) {
                            doOutput = true
                            outputStream.use { outputStream ->
                                outputStream.write(body)
                                outputStream.flush()
                            }
                        }
                    }
                    return helper.readResponse(connection, true)
                } finally {
                    helper.disconnect(connection)
                }
            }
            return null
        }

        /**
         *
         * @param url String
         * @return HttpURLConnection
         */
        @JvmStatic
        @Throws(IOException::class)
        fun openConWithProxy(url: String): HttpURLConnection {
            // With dev debug enabled, the default proxy selection applies; otherwise
            // Proxy.NO_PROXY connects directly. Timeouts are 10 s to connect and 30 s per read.
            val requestUrl = URL(url)
            val con: URLConnection =
                    if (isDevDebugEnabled())
                        requestUrl.openConnection()
                    else
                        requestUrl.openConnection(Proxy.NO_PROXY)
            con.connectTimeout = 10 * 1000 // 指定连接建立超时的运行时间，默认为 0，表示不指定
            con.readTimeout = 30 * 1000
            return con as HttpURLConnection
        }

        /**
         * Returns code and headers only after a 200 body has been copied into file. Any other
         * status, or any Throwable while connecting or copying, yields null, and failures are
         * logged rather than thrown.
         */
        @JvmStatic
        fun download(url: String, file: File, headers: Map<String, String>?): HttpResponse? {
            var response: HttpResponse? = null
            file?.let {
                val helper = HttpHelper.helper
                var inputStream: InputStream? = null
                var con: HttpURLConnection? = null
                try {
                    con = helper.openConnection(url);
                    con.requestMethod = "GET"
                    con.instanceFollowRedirects = true
                    helper.applyHeaders(con, headers)
                    if (con.responseCode == 200) {
                        inputStream = con.inputStream
                        file.outputStream().use {

                            // android.os.FileUtils.copy is used only above API level Q; older
                            // devices use IOUtils.copy.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                FileUtils.copy(inputStream, it)
                            } else {
                                IOUtils.copy(inputStream, it)
                            }

                        }
                        // readResponseBody is false because the stream has already been consumed
                        // into the file.
                        response = helper.readResponse(con, false);
                    }
                } catch (e: Throwable) {
                    logW("a download file url $url, error : ", e)
                } finally {
                    // Closing here rather than with use means it also runs when the copy throws.
                    IOUtils.close(inputStream)
                    helper.disconnect(con)
                }
            }
            return response;
        }

    }

}
