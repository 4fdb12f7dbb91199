package ai.solsavia.code

import ai.solsavia.common.LifecycleManager
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * The root views of the app's windows (activities, dialogs, popups), and searches in them for the
 * view of a menu item or of a text. Popup windows (ignoredClass) hold overflow menus.
 */
internal object ViewTreeFinder {
    val ignoredClass: Class<*>? = runCatching { Class.forName("android.widget.PopupWindow\$PopupDecorView") }.getOrNull()

    @Volatile
    private var roots: List<View> = emptyList()

    /** Reads the current window roots (WindowManagerGlobal's views, else the current activity's). */
    fun prepare() {
        roots = runCatching {
            val global = Class.forName("android.view.WindowManagerGlobal")
            val instance = global.getMethod("getInstance").invoke(null)
            val field = global.getDeclaredField("mViews").apply { isAccessible = true }
            @Suppress("UNCHECKED_CAST")
            ArrayList(field.get(instance) as List<View>)
        }.getOrNull()?.takeIf { it.isNotEmpty() }
            ?: listOfNotNull(LifecycleManager.getActivity()?.window?.decorView)
    }

    fun getAllViews(): List<View> = roots

    /** The view whose getItemData() is the menu item (action bar and overflow menu item views). */
    fun findViewByMenuItem(root: View, item: MenuItem): View? = find(root) { v ->
        runCatching { v.javaClass.getMethod("getItemData").invoke(v) === item }.getOrDefault(false)
    }

    fun findViewByText(root: View, text: String?): View? =
        if (text.isNullOrEmpty()) null else find(root) { v -> v is TextView && v.text?.toString() == text }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                find(view.getChildAt(i), match)?.let { return it }
            }
        }
        return null
    }
}
