/*
 * Picks one notch-screen helper per process through a lazily built singleton. On SDK 28 and above
 * every device gets NotchAndroidP. On SDK 26 and 27 the helper is chosen by the vendor that
 * RomUtils reports, and below 26 it is null, so callers using a safe call skip it.
 */
package ai.solsavia.web.notch

import ai.solsavia.code.FtNotchScreen
import ai.solsavia.code.NotchAndroidP
import ai.solsavia.code.NotchHuawei
import ai.solsavia.code.NotchOppo
import ai.solsavia.code.NotchXiaomi
import ai.solsavia.web.utils.RomUtils

import android.os.Build

class NotchManager {
    /**
     * Notch 屏
     */
    var notchScreen: INotchScreen? = detectNotchScreen()

    /**
     * Notch 屏
     */
    fun detectNotchScreen(): INotchScreen? {
        // For example, SDK 29 on any brand gives NotchAndroidP.
        return if (Build.VERSION.SDK_INT >= 28) {
            NotchAndroidP()
        } else if (Build.VERSION.SDK_INT >= 26) {
            // RomUtils keeps a single cached name, so at most one of these branches can match. An
            // unlisted vendor gets null.
            when {
                RomUtils.isHuawei() -> NotchHuawei()
                RomUtils.isOppo() -> NotchOppo()
                RomUtils.isVivo() -> FtNotchScreen()
                RomUtils.isXiaomi() -> NotchXiaomi()
                else -> null
            }
        } else {
            null
        }
    }

    companion object {
        /**
         * 单例引用
         */
        val sharedInstance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, initializer = { NotchManager() })
    }
}
