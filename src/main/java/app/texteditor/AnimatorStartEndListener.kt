/*
 * Adapts two lambdas into an Animator.AnimatorListener: one runs when the animation starts and the
 * other when it ends.
 */
package app.texteditor

import android.animation.Animator

class AnimatorStartEndListener (
        private val onStart: () -> Unit,
        private val onEnd: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        onStart.invoke()
    }

    override fun onAnimationEnd(animation: Animator) {
        onEnd.invoke()
    }

    /**
     * Cancel needs no handler, because Android still calls onAnimationEnd after a cancel, so onEnd
     * runs anyway.
     */
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
