/*
 * Shows a bitmap decoded from a Base64 string constant at construction, in a view sized 36dp
 * square by default, and reports each completed touch to an optional listener. The listener is
 * read only when touch events arrive, so it can be set or cleared at any time; with none set,
 * touches are still swallowed.
 */
package ai.solsavia.web.view

import ai.solsavia.common.utils.ScreenUtils
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView

class CloseButton(context: Context) : ImageView(context, null) {

    private var mListener: OnCloseBtnClickListener? = null

    init {
        val dp36 = ScreenUtils.dip2px(context, 36f)
        // The button defaults to 36dp; params that the parent assigns later replace this size.
        layoutParams = layoutParams?.also {
            it.width = dp36
            it.height = dp36
        } ?: ViewGroup.LayoutParams(dp36, dp36)
        setImageBitmap(getMarkImg())
    }

    /**
     * Decodes on every call; the only caller is init, so this runs once per instance.
     */
    private fun getMarkImg(): Bitmap {
        val decode = Base64.decode(CLOSE_BTN_IMG_DATA, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decode, 0, decode.size)
    }

    /**
     * Super is never called, so onTouchEvent and any OnClickListener set on this view never run;
     * only the close listener reacts.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The callback fires on any ACTION_UP, even when the finger lifts outside the view's
        // bounds.
        if (event.action == MotionEvent.ACTION_UP) {
            mListener?.closeActivity()
        }
        // Consume every touch event
        return true
    }

    /**
     * Passing null clears the listener, and later touches are then consumed with no callback.
     */
    fun setOnCloseBtnClickListener(mListener: OnCloseBtnClickListener?) {
        this.mListener = mListener
    }

    companion object {
        private const val CLOSE_BTN_IMG_DATA =
            "iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAMAAABiM0N1AAAAn1BMVEUAAAAAAAAAAACVlZXn5+fw8PAzMzMAAAAAAACAgIAAAAAaGhoAAAAAAAAAAAB9fX0AAAAAAADy8vIfHx8AAAAAAAA6OjoAAADo6OgAAACAgIA4ODgiIiIAAAAAAAAAAAAAAACXl5cAAAAAAAAAAAAAAAD6+vr19fXt7e3p6enk5OTX19dSUlLd3d3c3NzBwcGvr6+fn5+Pj49mZmb///+ntM2gAAAANHRSTlMAgHq16vKODWaqOYd3LQqqRxPziDUpkG/rSquQiWtkWzK1Xkw/Cfv27uvn3Jji4c7DurKgs5hXcwAAAdVJREFUWMPtl9tSwjAURbuj0lqbUqRYUS4KiAh4z/9/m5NSy8DJtcOMPnQ9d9ZkNycnJ0FLS8s/IB1k03ECJONpxtOmlqd8ggOi+KmBJswYCCwLfT0xgxIWe2l6EbREPXfPgMEAG7h6HmDhoaGHkjvlggMO6XoJHGD2Px7BichaPyhZi1UHCs6E+EBJbKlnhhIhxPWN0iM2VThzjWfY0RVCXHRUnvNf/9x4Thkq7koT9dz2UcFM3SBHzWWZjqznyq2YJpCQdHtP323jUkhIun2u0cEH+t/NUUHTPda59nDznh2nu6f/p2KoFU0hIelIroqpVlRAQtJ1unQ9kkIrSkCQjme1B4lWBAVdqRFvIyjwEuFdirZQ4RMNZ0shk93DJ1qhPu+rZbl3Hj97hmMe5b7jW+4dXdPMXJD0nNaV6VyQXOUZVfVE03HDoaW5+vpOFxraCM2l70+RtbHR/kPS2dp/yg48L3sPNbHU0vxpLnW6odN19FXnImvakuvIdEHWuWh/ekXJwu3K3oj1Lhdd0yckY/sQwRoMEc3HGh44kMNKfqKRLT7RMMpPMx6Pe4EPC93AvvB+QgyZQjMPA3/SODp+1DR+IIV8OCvkM6uYzHkYtLS0/D0/Lnk2lpKKGKAAAAAASUVORK5CYII="
    }
}
