/*
 * Copies every byte of an input stream to an output stream through one reusable buffer, and closes
 * both streams when the copy ends or fails.
 */
package ai.solsavia.code

import java.io.InputStream
import java.io.OutputStream
import kotlin.io.use

internal class IoUtils {

    companion object StreamCopier {

        private val tag = IoUtils::class.java.simpleName

        // Copy stream.
        fun copyStream(source: InputStream, destination: OutputStream) {
            // Auto close InputStream and OutputStream.
            source.use { source ->
                destination.use { destination ->
                    val bytesArray = ByteArray(DEFAULT_BUFFER_SIZE)
                    var byteCount: Int
                    while ((source.read(bytesArray).also { byteCount = it }) != -1) {
                        // Only the first byteCount bytes are written, because a read may fill just
                        // part of the buffer.
                        destination.write(bytesArray, 0, byteCount)
                    }
                }
            }
        }
    }

}
