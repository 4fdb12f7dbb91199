/*
 * Reports one fixed-size notch rectangle through the callback and decides notch presence by
 * reflectively asking android.util.FtFeature whether feature type 0x20 is supported.
 */
package ai.solsavia.code

import ai.solsavia.common.utils.ScreenUtils
import ai.solsavia.web.notch.INotchScreen
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.Log

class FtNotchScreen : INotchScreen {
    override fun getNotchRect(
        activity: Activity?,
        callback: INotchScreen.NotchSizeCallback?
    ) {
        // A null activity returns without calling the callback, so the caller gets no result at
        // all.
        if (activity == null) {
            return
        }

        val rectList = ArrayList<Rect>()
        val density = activity.resources.displayMetrics.density

        // 刘海区域的宽高
        val width = (100 * density).toInt()
        // The 100 by 27 dp size is scaled to pixels and truncated, e.g. density 2.75 gives 275 by
        // 74 px.
        val height = (27 * density).toInt()

        // 获取刘海区域的rect
        val rect = ScreenUtils.calculateNotchRect(
            activity,
            width,
            height
        )

        rectList.add(rect)

        callback?.onResult(rectList)
    }

    override fun setDisplayInNotch(activity: Activity?) {
    }

    override fun hasNotch(paramContext: Context?): Boolean {
        // The context is ignored, so the answer depends only on the reflective check.
        return checkFtFeature()
    }

    /**
     * Whether FtFeature reports support for feature type 0x20.
     */
    fun checkFtFeature(): Boolean {
        var isOk = false
        try {
            val utilClazz = Class.forName("android.util.FtFeature")

            val method = utilClazz.getMethod("isFtFeatureSupport", Int::class.javaPrimitiveType)
            isOk = method.invoke(utilClazz.newInstance(), 0x00000020) as Boolean
        } catch (e: Throwable) {
            Log.e("tag", "get error() ", e)
        }
        return isOk
    }
}
