/*
 * A transparent FrameLayout overlay that plays an entry animation chosen by TransitionType. On
 * hide, it plays the matching exit animation, then detaches itself and invokes a callback.
 * playAnimation and hideWithAnimation map each type to an animation resource in the same way, and
 * both leave teardown to removeFromParent.
 */
package ai.solsavia.code

import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.sdk.code.R
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout

internal class AnimatedOverlayView(context: Context) : FrameLayout(context) {
    init {
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun playAnimation(type: TransitionType) {
        // NONE returns before any resource is loaded, so the 0 in the when below never reaches
        // loadAnimation; that branch only keeps the when exhaustive.
        if (type == TransitionType.NONE) return
        val id = when (type) {
            TransitionType.NONE -> 0
            TransitionType.SLIDE_UP -> R.anim.em_iam_slide_up_in
            TransitionType.SLIDE_DOWN -> R.anim.em_iam_slide_down_in
            TransitionType.SLIDE_LEFT -> R.anim.em_iam_slide_left_in
            TransitionType.SLIDE_RIGHT -> R.anim.em_iam_slide_right_in
            TransitionType.FADE_IN_OUT -> R.anim.em_iam_fade_in
        }
        val anim = AnimationUtils.loadAnimation(context, id)
        // fillAfter keeps the view at the animation's end state instead of snapping back to where
        // it started.
        anim.fillAfter = true
        startAnimation(anim)
    }

    fun hideWithAnimation(animType: TransitionType, function: () -> Unit) {
        if (animType == TransitionType.NONE) {
            removeFromParent()
            function()
            return
        }
        val id = when (animType) {
            TransitionType.NONE -> 0
            TransitionType.SLIDE_UP -> R.anim.em_iam_slide_up_out
            TransitionType.SLIDE_DOWN -> R.anim.em_iam_slide_down_out
            TransitionType.SLIDE_LEFT -> R.anim.em_iam_slide_left_out
            TransitionType.SLIDE_RIGHT -> R.anim.em_iam_slide_right_out
            TransitionType.FADE_IN_OUT -> R.anim.em_iam_fade_out
        }
        val anim = AnimationUtils.loadAnimation(context, id)
        startAnimation(anim)
        // Detaching waits for the exit animation's own duration; a 300 ms fade-out removes the
        // view and runs the callback after 300 ms, so the animation is not cut short.
        ExecutorUtils.postDelayed({
            removeFromParent()
            function()
        }, anim.duration)
    }

    fun removeFromParent() {
        // Failures while removing children or detaching are swallowed, so a hide never throws from
        // here.
        runCatching {
            removeAllViews()
            parent?.let {
                (it as ViewGroup).removeView(this)
            }
        }
    }
}
