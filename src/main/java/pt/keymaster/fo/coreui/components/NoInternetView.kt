/*
 * Custom layout that shows either a no-internet notice or a downloading notice, reusing one
 * animation view, a title, a message and a close button. The init block inflates view_no_internet
 * into this layout and looks up the four children, so both state methods can run right after
 * construction. showNoInternet and playWithCallbacks each swap the texts, the button visibility
 * and the animation before playing. The close action is set separately through
 * setOnCloseClickListener.
 */
package pt.keymaster.fo.coreui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import app.media2.bind
import app.texteditor.AnimatorStartEndListener
import pt.keymaster.fo.R

class NoInternetView @JvmOverloads constructor(
    context: Context, attrs:
    AttributeSet? =
        null
) : ConstraintLayout(context, attrs, 0) {

    private val animationView: LottieAnimationView
    private val titleView: TextView
    private val messageView: TextView
    private val closeButton: Button

    init {
        inflate(context, R.layout.view_no_internet,this)
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )

        animationView = this.findViewById(R.id.lottie_animation)
        titleView = this.findViewById(R.id.title)
        messageView = this.findViewById(R.id.description)
        closeButton = this.findViewById(R.id.close_button)
    }


    fun showNoInternet() {
        titleView.setText(R.string.no_internet_title)
        messageView.setText(R.string.no_internet_message)
        closeButton.visibility = View.VISIBLE
        animationView.setAnimation(R.raw.no_int)
        // Clears listeners added by playWithCallbacks, so their start and end callbacks don't fire
        // for this animation.
        animationView.removeAllAnimatorListeners()
        animationView.playAnimation()
    }

    /** Shows the no-internet state again; MainActivity calls it by this name. */
    fun refresh() = showNoInternet()



    fun playWithCallbacks(onAnimationStart: () -> Unit, onAnimationEnd: () -> Unit) {
        titleView.setText(R.string.downloading)
        messageView.setText(R.string.downloading_description)
        closeButton.visibility = View.GONE
        animationView.setAnimation(R.raw.download)
        // Listeners added here stay until showNoInternet clears them, so each call adds one more,
        // and every added listener fires.
        val listener = AnimatorStartEndListener(onAnimationStart, onAnimationEnd)
        // Add the listener to the animation view
        animationView.addAnimatorListener(listener)
        // Play the animation
        animationView.playAnimation()
    }

    fun setOnCloseClickListener(listener: () -> Unit) {
        closeButton.bind { listener() }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }

}
