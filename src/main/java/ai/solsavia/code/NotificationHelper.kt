/*
 * Android helpers for notifications: checking whether the app may post them, resolving drawable
 * ids by name, rendering HTML text, and loading bitmaps from a URL, an asset or a drawable. Every
 * helper except parseHtml catches its failures and returns false, 0 or null instead of throwing.
 */
package ai.solsavia.code

import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils

import android.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Html
import android.text.Spanned

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationManagerCompat

import java.net.URL

object NotificationHelper {

    fun isNotificationsEnabled(): Boolean {
        return kotlin.runCatching {
            // A null application throws inside runCatching, so a missing context reads as
            // disabled.
            NotificationManagerCompat.from(ContextUtils.application!!).areNotificationsEnabled()
        }.getOrDefault(false)
    }

    @DrawableRes
    fun getResourceIcon(name: String): Int {
        return kotlin.runCatching {
            val icon = name.trim()
            val context = ContextUtils.application as Context
            // The app's own drawables are searched first. An id of 0 falls back to reflection on
            // the platform's android.R.drawable fields, and a missing field there is logged and
            // yields 0.
            var id = context.resources.getIdentifier(icon, "drawable", context.packageName)
            if (id != 0) return id

            val clazz = R.drawable::class.java
            val field = clazz.getField(icon)
            id = field.getInt(null)
            id

        }.onFailure {
            ThrowableLogger.logWarning(it, StringBuilder("NotificationManager getResourceIcon error: "))

        }.getOrDefault(0)
    }

    fun String.parseHtml(): Spanned {
        // FROM_HTML_MODE_LEGACY requires API 24 or later.
        return Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    }

    fun getBitmap(src: String?): Bitmap? {
        src ?: return null
        if (src.isBlank()) return null

        val uri = src.trim()
        // Only the scheme test uses the trimmed string; asset and resource lookups receive src as
        // given.
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return getBitmapFromURL(uri)
        }

        return getBitmapFromAssetsOrResourceName(src)
    }

    private fun getBitmapFromAssetsOrResourceName(src: String): Bitmap? {
        return kotlin.runCatching {
            val context = ContextUtils.application as Context
            // The name is tried as an exact asset path, then with each extension below in order,
            // then as a drawable name. When decodeStream returns null for undecodable data, the
            // next candidate is tried.
            var bitmap = kotlin.runCatching {
                context.assets.open(src).use { BitmapFactory.decodeStream(it) }

            }.onFailure {
                logW("NotificationManager BitmapFactory.decodeStream error: ${it.message}")

            }.getOrNull()
            if (bitmap != null) return bitmap

            val extensions = listOf(".png", ".webp", ".jpg", ".gif", ".bmp")
            for (ext in extensions) {
                bitmap = kotlin.runCatching {
                    context.assets.open(src + ext).use { BitmapFactory.decodeStream(it) }

                }.onFailure {
                    logW("NotificationManager BitmapFactory.decodeStream error: ${it.message}")

                }.getOrNull()
                if (bitmap != null) return bitmap
            }

            val field = getResourceIcon(src)
            if (field != 0) return BitmapFactory.decodeResource(context.resources, field)

            bitmap

        }.onFailure {
            ThrowableLogger.logWarning(it, StringBuilder("NotificationManager getBitmapFromAssetsOrResourceName error: "))

        }.getOrNull()
    }

    private fun getBitmapFromURL(url: String): Bitmap? {
        return kotlin.runCatching {
            // The connection blocks the caller's thread; on Android's main thread the resulting
            // NetworkOnMainThreadException is caught and gives null.
            val connection = URL(url).openConnection()
            return connection.inputStream.use { BitmapFactory.decodeStream(it) }
        }.onFailure {
            ThrowableLogger.logWarning(it, StringBuilder("NotificationManager getBitmapFromURL $url, error: "))
        }.getOrNull()
    }
}
