package ai.solsavia.common.utils

import ai.solsavia.code.IoUtils
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/** Stream helpers; the copy is IoUtils' (which closes both streams). */
object IOUtils {

    @JvmStatic
    fun copy(input: InputStream, output: OutputStream) = IoUtils.copyStream(input, output)

    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            // ignored
        }
    }
}
