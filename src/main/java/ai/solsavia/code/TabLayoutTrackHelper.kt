package ai.solsavia.code

import android.view.View

/** Resolves a (Material or support) TabLayout.Tab to its tab view and the page it is on. */
internal object TabLayoutTrackHelper {

    /** The tab's view (field "view" or "mView"). */
    fun getTabView(tab: Any): View =
        ReflectUtils.helper.getFirstFieldValue<Any>(tab.javaClass, tab, "view", "mView") as View

    fun getTabPageContext(source: Any?, tabView: View): PageContext? =
        ClickTracker.handler.createClickTarget(source, tabView, tabView.javaClass)
}
