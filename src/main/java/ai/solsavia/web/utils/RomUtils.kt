/*
 * Classifies the device vendor from Build.BRAND and Build.MANUFACTURER, both lower-cased. The
 * first getRomInfo call computes a name and caches it in bean. Later calls and every is* check
 * read that cache and compare its name to the vendor constants.
 */
package ai.solsavia.web.utils

import android.os.Build

import java.util.Locale

object RomUtils {

    private const val HUAWEI = "huawei"
    private const val XIAOMI = "xiaomi"
    private const val OPPO = "oppo"
    private const val VIVO = "vivo"

    private const val UNKNOWN = "unknown"
    /**
     * Null until the first getRomInfo call, after which it is reused and never cleared.
     */
    private var bean: RomInfo? = null

    @JvmStatic
    fun isHuawei(): Boolean {
        val romInfo = getRomInfo()
        // The comparison is null-safe. A null RomInfo or name gives false.
        return HUAWEI == romInfo?.name
    }

    @JvmStatic
    fun isOppo(): Boolean {
        val romInfo = getRomInfo()
        return OPPO == romInfo?.name
    }

    @JvmStatic
    fun isVivo(): Boolean {
        val romInfo = getRomInfo()
        return VIVO == romInfo?.name
    }

    @JvmStatic
    fun isXiaomi(): Boolean {
        val romInfo = getRomInfo()
        return XIAOMI == romInfo?.name
    }

    private fun getBrand(): String {
        return try {
            // Lower-cased with the root locale. Any failure yields "unknown".
            Build.BRAND.toLowerCase(Locale.ROOT)
        } catch (e: Throwable) {
            UNKNOWN
        }
    }

    /**
     * Same fallback as getBrand: any failure yields UNKNOWN.
     */
    private fun getManufacturer(): String {
        return try {
            Build.MANUFACTURER.toLowerCase(Locale.ROOT)
        } catch (e: Throwable) {
            UNKNOWN
        }
    }

    /**
     * Substring match against either field. For example, brand "redmi" with manufacturer "xiaomi"
     * matches XIAOMI. With no keys the result is false.
     */
    private fun isRightRom(brand: String, manufacturer: String, vararg keys: String): Boolean {
        var isRightRom = false
        for (k in keys) {
            if (brand.contains(k) || manufacturer.contains(k)) {
                isRightRom = true
                break
            }
        }
        return isRightRom
    }

    /**
     * Equality and hash depend only on name.
     */
    class RomInfo(
            val name: String?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RomInfo) return false

            if (name != other.name) return false

            return true
        }

        override fun hashCode(): Int {
            // A null name hashes to 0.
            return name?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "RomInfo{" +
                    "name=" + name +
                    "}"
        }
    }

    @JvmStatic
    fun getRomInfo(): RomInfo? {
        if (bean == null) {
            val brand = getBrand()
            val manufacturer = getManufacturer()
            // Falls back to the manufacturer when no known ROM matches
            val name = if (isRightRom(brand, manufacturer, HUAWEI)) HUAWEI
            else if (isRightRom(brand, manufacturer, VIVO)) VIVO
            else if (isRightRom(brand, manufacturer, XIAOMI)) XIAOMI
            else if (isRightRom(brand, manufacturer, OPPO)) OPPO else manufacturer
            bean = RomInfo(name)
        }
        return bean
    }
}
