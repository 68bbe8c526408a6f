package app.media.state

import android.view.View
import androidx.fragment.app.FragmentContainerView
import pt.keymaster.fo.coreui.components.NoInternetView
import pt.keymaster.fo.media.main.MediaActivity

/**
 * Kind 0 closes the activity; any other kind hides the offline view and shows the navigation host.
 */
class MediaStateAction(@JvmField val activity: MediaActivity, @JvmField val kind: Int) : Function0<Unit> {

    override fun invoke() {
        // Only kind 0 closes the activity. Every other value restores the content view.
        when (kind) {
            0 -> activity.finish()
            else -> {
                val noInternet: View = activity.binding.noInternet as NoInternetView
                // GONE also removes the offline view from layout, so the navigation host gets its
                // space.
                noInternet.visibility = View.GONE
                val navHostFragment: View = activity.binding.navHostFragment as FragmentContainerView
                navHostFragment.visibility = View.VISIBLE
            }
        }
    }
}
