/*
 * Four INotchScreen implementations each say whether the screen has a notch, offer a hook for
 * laying a window out in it, and pass the notch rectangles to a NotchSizeCallback. NotchAndroidP
 * reads the platform's display cut-out. NotchHuawei, NotchOppo and NotchXiaomi use a vendor class,
 * a system feature or a system property, and each builds one top-centred rect through
 * ScreenUtils.calculateNotchRect.
 */
package ai.solsavia.code

import ai.solsavia.common.utils.ScreenUtils
import ai.solsavia.web.notch.INotchScreen
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.WindowManager

/** Android 9+: the platform's display cut-out API. */
@TargetApi(28)
class NotchAndroidP : INotchScreen {
    /**
     * No check is made here; this always answers false, and the cut-out is read only in
     * getNotchRect.
     */
    override fun hasNotch(paramContext: Context?): Boolean = false

    override fun setDisplayInNotch(activity: Activity?) {
        val window = activity?.window ?: return
        val lp = window.attributes
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        // Assigning the attributes back is what makes the window apply the new cut-out mode.
        window.attributes = lp
    }

    override fun getNotchRect(activity: Activity?, callback: INotchScreen.NotchSizeCallback?) {
        // A decor view not yet attached, or a screen with no cut-out, yields null, and the
        // callback is then never invoked.
        val cutout = activity?.window?.decorView?.rootWindowInsets?.displayCutout ?: return
        callback?.onResult(cutout.boundingRects)
    }
}

/** Huawei (EMUI) before Android 9: HwNotchSizeUtil and the layout flag 0x10000, by reflection. */
class NotchHuawei : INotchScreen {
    private fun util(): Class<*> = Class.forName("com.huawei.android.util.HwNotchSizeUtil")

    /**
     * Any reflection failure, such as the class being absent, counts as no notch.
     */
    override fun hasNotch(paramContext: Context?): Boolean =
        runCatching { util().getMethod("hasNotchInScreen").invoke(null) as Boolean }.getOrDefault(false)

    override fun setDisplayInNotch(activity: Activity?) {
        val window = activity?.window ?: return
        // Failures are swallowed, so on a device without these classes the call does nothing.
        runCatching {
            val lpClass = Class.forName("com.huawei.android.view.LayoutParamsEx")
            val ex = lpClass.getConstructor(WindowManager.LayoutParams::class.java).newInstance(window.attributes)
            lpClass.getMethod("addHwFlags", Int::class.javaPrimitiveType).invoke(ex, 0x00010000)
        }
    }

    override fun getNotchRect(activity: Activity?, callback: INotchScreen.NotchSizeCallback?) {
        activity ?: return
        // Index 0 of the returned array is taken as the width and index 1 as the height; a failed
        // lookup leaves the callback uncalled.
        val size = runCatching { util().getMethod("getNotchSize").invoke(null) as IntArray }.getOrNull() ?: return
        callback?.onResult(listOf(ScreenUtils.calculateNotchRect(activity, size[0], size[1])))
    }
}

/** OPPO (ColorOS) before Android 9: the system feature flag and the fixed 324 x 80 px notch. */
class NotchOppo : INotchScreen {
    /**
     * A null context gives false, as does a package manager that lacks the feature.
     */
    override fun hasNotch(paramContext: Context?): Boolean =
        paramContext?.packageManager?.hasSystemFeature("com.oppo.feature.screen.heteromorphism") == true

    override fun setDisplayInNotch(activity: Activity?) {
    }

    override fun getNotchRect(activity: Activity?, callback: INotchScreen.NotchSizeCallback?) {
        activity ?: return
        // The size is fixed rather than queried: on a 1080 px wide screen the rect spans 378 to
        // 702 across and 0 to 80 down.
        callback?.onResult(listOf(ScreenUtils.calculateNotchRect(activity, 324, 80)))
    }
}

/** Xiaomi (MIUI) before Android 9: ro.miui.notch, the notch_width/height resources, extra window flags. */
class NotchXiaomi : INotchScreen {
    override fun hasNotch(paramContext: Context?): Boolean = runCatching {
        val c = Class.forName("android.os.SystemProperties")
        // The property defaults to 0, so only a value of exactly 1 means a notch; reflection
        // errors give false.
        c.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType).invoke(null, "ro.miui.notch", 0) == 1
    }.getOrDefault(false)

    override fun setDisplayInNotch(activity: Activity?) {
        val window = activity?.window ?: return
        runCatching {
            // The method is looked up on the window's runtime class, and runCatching skips the
            // call when that class lacks it.
            window.javaClass.getMethod("addExtraFlags", Int::class.javaPrimitiveType).invoke(window, 0x00000100 or 0x00000200 or 0x00000400)
        }
    }

    override fun getNotchRect(activity: Activity?, callback: INotchScreen.NotchSizeCallback?) {
        activity ?: return
        val res = activity.resources
        // getIdentifier returns 0 for a missing resource, which is mapped to a size of 0 instead
        // of a lookup that would throw.
        fun dimen(name: String): Int = res.getIdentifier(name, "dimen", "android").let { if (it > 0) res.getDimensionPixelSize(it) else 0 }
        callback?.onResult(listOf(ScreenUtils.calculateNotchRect(activity, dimen("notch_width"), dimen("notch_height"))))
    }
}
