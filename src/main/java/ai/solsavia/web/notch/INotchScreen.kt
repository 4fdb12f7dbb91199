package ai.solsavia.web.notch

import android.app.Activity
import android.content.Context
import android.graphics.Rect

/** Display cut-out (notch) handling of one platform or ROM. */
interface INotchScreen {
    fun hasNotch(paramContext: Context?): Boolean

    fun setDisplayInNotch(activity: Activity?)

    fun getNotchRect(activity: Activity?, callback: NotchSizeCallback?)

    interface NotchSizeCallback {
        fun onResult(notchRects: List<Rect>)
    }
}
