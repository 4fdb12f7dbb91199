package ai.solsavia.common.utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** gzip compression of request bodies and detection/decompression of responses. */
object Gzip {

    @JvmStatic
    fun inGzip(data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(data) }
        return out.toByteArray()
    }

    /** True when the data starts with the gzip magic bytes 1f 8b. */
    @JvmStatic
    fun isGzip(data: ByteArray?): Boolean =
        data != null && data.size >= 2 && data[0] == 0x1f.toByte() && data[1] == 0x8b.toByte()

    @JvmStatic
    fun unGzip(data: ByteArray): ByteArray = GZIPInputStream(ByteArrayInputStream(data)).use { it.readBytes() }
}
