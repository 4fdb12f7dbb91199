/*
 * Wraps a ViewGroup as a function mapping a child index to that child.
 */
package ai.solsavia.code

import android.view.View
import android.view.ViewGroup

class ChildViewGetter(val view: ViewGroup) : (Int) -> View? {
    override fun invoke(index: Int): View? {
        return view.getChildAt(index)
    }
}
