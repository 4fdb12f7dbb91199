/*
 * Provides one shared ConnectionHelper that BaseRequest uses to open, configure, read and close
 * HttpURLConnection objects. The helper keeps no state, so the single instance can be shared
 * across calls. Each connection belongs to its caller, and the order is openConnection,
 * applyHeaders, an optional body write, readResponse, then disconnect in a finally block.
 */
package ai.solsavia.common.utils.http

import ai.solsavia.common.log.LogSettingsKt.isDevDebugEnabled
import ai.solsavia.common.utils.ConvertUtils
import ai.solsavia.common.utils.IOUtils

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLConnection

object HttpHelper {

    val helper = ConnectionHelper();

    class ConnectionHelper {

        /**
         * Reads the response from HTTP connection without closing it afterwards
         *
         * @param connection the HTTP connection to read from
         * @param readResponseBody true to read the response and store it in the HttpResponse
         * @return the HttpResponse
         */
        @Throws(IOException::class)
        fun readResponse(connection: HttpURLConnection, readResponseBody: Boolean): HttpResponse {
            // Reading responseCode sends the request if it has not been sent yet, so headers and
            // any body must already be applied.
            val response = HttpResponse(connection.responseCode)
            response.setHeaders(ConvertUtils.convertHeaderToMap(connection.headerFields))
            if (readResponseBody) {
                val expectedContentLength = connection.contentLength
                // For error statuses HttpURLConnection throws from inputStream, so the body is
                // taken from errorStream instead, which may be null.
                val stream: InputStream? = try {
                    connection.inputStream
                } catch (e: IOException) {
                    connection.errorStream
                }
                // contentLength is -1 when unknown, so the buffer starts at 1024 bytes and grows
                // as needed. A known length of 512 presizes it to 512.
                val bufferSize = if (expectedContentLength == -1) 1024 else expectedContentLength
                val buffer = ByteArrayOutputStream(bufferSize)

                stream?.use {
                    IOUtils.copy(it, buffer)
                }
                buffer.close()

                // !!! response.code 不确定是否200, 应该通过code判断返回的类型
                val body = buffer.toByteArray()
                // Only exactly 200 stores the bytes in response. Any other code, even 201 or 204,
                // stores the body as text in msg: a 404 with body "not found" gives msg "not
                // found" and a null response. A missing stream gives an empty msg.
                if (response.code == HttpURLConnection.HTTP_OK) {
                    response.setResponse(body)
                } else {
                    response.setMsg(body?.let { String(it) } ?: "")
                }
            }
            return response
        }

        @Throws(IOException::class)
        fun openConnection(url: String?): HttpURLConnection {
            // A null or malformed url throws MalformedURLException, which is an IOException.
            val requestUrl = URL(url)
            val con: URLConnection =
                if (isDevDebugEnabled()) requestUrl.openConnection() else requestUrl.openConnection(Proxy.NO_PROXY)

            con.connectTimeout = 10 * 1000 // 指定连接建立超时的运行时间
            con.readTimeout = 30 * 1000
            return con as HttpURLConnection
        }

        /**
         * Accepts null and swallows errors, so it can run in finally blocks without replacing the
         * original exception.
         */
        fun disconnect(con: HttpURLConnection?) {
            try {
                con?.disconnect()
            } catch (e: Throwable) {
                // ignored
            }
        }

        fun applyHeaders(connection: HttpURLConnection, headers: Map<String, String>?) {
            // setRequestProperty replaces any earlier value for the same key; a null map sets
            // nothing.
            headers?.forEach { connection.setRequestProperty(it.key, it.value) }
        }

    }

}
