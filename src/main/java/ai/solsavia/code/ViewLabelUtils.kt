/*
 * Builds a textual path for a View from its ancestor chain and picks a display title for an
 * Activity. getViewPath climbs the parents, asks ViewLabelHelper.indexOfView for the view's
 * position among siblings of the same class lineage, and joins "ClassName[index]" segments from
 * the top down. getActivityTitle prefers an action bar title, then the activity's own title, then
 * the manifest label. Errors are caught and become -1, null or a skipped source.
 */
package ai.solsavia.code

import android.app.Activity
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent

@Suppress("DEPRECATION")
internal object ViewLabelUtils {
    private val helper = ViewLabelHelper()
    class ViewLabelHelper {
        // The index counts only siblings whose class, or a superclass of it, has the same
        // canonical name as the view's class. For children [TextView, Button, Button(view)] with
        // view a Button, the TextView is skipped and the result is 1. Returns -1 when the parent
        // is not a ViewGroup or the view is not found.
        fun indexOfView(parent: ViewParent?, view: View, key: Int): Int {
            if (parent !is ViewGroup) return -1
            try {
                val label = getViewLabel(view, key)
                val canonicalName: String? = view.javaClass.canonicalName
                val views: Sequence<View> = (0 until parent.childCount).asSequence()
                    .map { parent.getChildAt(it) }
                    .filter { v: View ->
                        var isInstance = false
                        try {
                            var tempClass: Class<*>? = v.javaClass
                            while (true) {
                                if (tempClass == null || tempClass.canonicalName == null) {
                                    break
                                }
                                if (tempClass.canonicalName == canonicalName) {
                                    isInstance = true
                                    break
                                }
                                if (tempClass == Any::class.java) {
                                    break
                                }
                                tempClass = tempClass.superclass
                            }
                        } catch (_: Throwable) {
                        }
                        isInstance
                    }
                views.forEachIndexed { index: Int, value: View ->
                    val c = getViewLabel(value, key)
                    if ((label == null || label == c) && value === view) return index
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return -1
        }

        private fun getViewLabel(view: View, key: Int): String? {
            var label: String? = null
            return try {
                // The tag at key wins; when it is empty and the view has an id, the id's resource
                // entry name is used instead.
                synchronized(this) { label = view.getTag(key) as String? }
                try {
                    if (TextUtils.isEmpty(label) && view.id != View.NO_ID) {
                        label = view.context.resources.getResourceEntryName(view.id)
                    }
                } catch (_: Throwable) {
                }
                label
            } catch (_: Throwable) {
                label
            }
        }

        fun getActionBarTitle(activity: Activity): String? {
            runCatching {
                val actionBar = activity.actionBar
                actionBar?.title?.let {
                    // An empty platform action bar title returns null at once. The support action
                    // bar is only consulted when there is no platform action bar or its title is
                    // null.
                    return if (it.isNotEmpty()) return it.toString() else null
                }
            }
            // AndroidX is tried before the legacy support library. getSupportActionBar and
            // getTitle are called reflectively, so neither library is needed at compile time.
            val clazz = runCatching {
                Class.forName("androidx.appcompat.app.AppCompatActivity")
            }.getOrNull() ?: runCatching {
                Class.forName("android.support.v7.app.AppCompatActivity")
            }.getOrNull()
            if (clazz?.isInstance(activity) == true) {
                try {
                    val actionBar = activity.javaClass.getMethod("getSupportActionBar").invoke(activity)
                    actionBar?.let { s ->
                        return s.javaClass.getMethod("getTitle")?.invoke(s)?.toString()
                    }
                } catch (_: Throwable) {
                }
            }
            return null
        }
    }


    /**
     * 获取View在Activity中的Path信息
     *
     * @param view 要获取Path的View
     * @return View的Path信息
     */
    fun getViewPath(view: View, key: Int): String? {
        return runCatching {
            val pathViews: MutableList<String> = ArrayList()
            var v: View = view
            while (true) {
                val p: ViewParent? = v.parent
                val index: Int = helper.indexOfView(p, v, key)
                // The topmost view has no ViewGroup parent, so its segment carries index -1.
                val path: String = v.javaClass.canonicalName + "[" + index + "]"
                pathViews.add(path)
                if (p !is ViewGroup) {
                    break
                }
                v = p
            }
            pathViews.reverse()
            buildString {
                // Starting at 1 drops that topmost segment. A Button at index 2 inside a
                // LinearLayout at index 0 under the root yields
                // "android.widget.LinearLayout[0]/android.widget.Button[2]".
                for (i in 1 until pathViews.size) {
                    append(pathViews[i])
                    if (i != pathViews.size - 1) {
                        append("/")
                    }
                }
            }
        }.onFailure {
            it.printStackTrace()
        }.getOrNull()

    }

    /**
     * 获取Activity的标题
     *
     * @param activity Activity
     * @return Activity的标题
     */
    @JvmStatic
    fun getActivityTitle(activity: Activity): String? {
        return runCatching {
            var activityTitle: String? = activity.title?.toString()
            // Empty titles count as missing, and a non-empty action bar title overrides the
            // activity title.
            if (activityTitle?.isNotEmpty() != true) activityTitle = null
            val actionBarTitle = helper.getActionBarTitle(activity)
            if (!actionBarTitle.isNullOrEmpty()) activityTitle = actionBarTitle
            if (activityTitle.isNullOrEmpty()) {
                try {
                    val packageManager: PackageManager? = activity.packageManager
                    // The manifest label from ActivityInfo is the last fallback, used only when
                    // both titles are empty.
                    val info = packageManager?.getActivityInfo(activity.componentName, 0)
                    val activityLabel = info?.loadLabel(packageManager)?.toString()
                    if (activityLabel != null) activityTitle = activityLabel
                } catch (_: Throwable) {
                }
            }
            activityTitle
        }.getOrNull()
    }
}
