package ai.solsavia.common.utils.http

import java.io.InputStream

/**
 * Only code is a constructor property, so equals, hashCode and toString ignore the body, message
 * and headers.
 */
data class HttpResponse(
    /**
     * The standard HTTP response code.
     */
    var code: Int,
) {
    /**
     * The response body as text when the response code is not 200
     */
    private var msg: String? = null

    /**
     * The binary response as a `byte[]` (if requested, nullable otherwise)
     */
    private var response: ByteArray? = null

    /**
     * The received header values (nullable).
     */
    private var headers: Map<String, String>? = null

    /**
     * The input stream to read from.
     */
    private var inputStream: InputStream? = null

    fun getMsg(): String? {
        return msg
    }

    /**
     * Setters return this so calls can be chained.
     */
    fun setMsg(msg: String?): HttpResponse {
        this.msg = msg
        return this
    }

    fun getResponse(): ByteArray? {
        return response
    }

    fun setResponse(response: ByteArray?): HttpResponse {
        this.response = response
        return this
    }

    fun getHeaders(): Map<String, String>? {
        return headers
    }

    fun setHeaders(headers: Map<String, String>?): HttpResponse {
        this.headers = headers
        return this
    }

    fun getInputStream(): InputStream? {
        return inputStream
    }

    fun setInputStream(inputStream: InputStream?): HttpResponse {
        this.inputStream = inputStream
        return this
    }

}
