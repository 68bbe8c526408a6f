/*
 * Hosts the media navigation graph and shows a no-internet view over it while a connectivity flow
 * reports no connection. onCreate inflates the layout, copies the start extras from the launching
 * intent into a bundle and hands it to the graph as start arguments, so the first destination
 * receives them as its navigation arguments. A coroutine on the main thread collects the
 * connectivity flow until onDestroy cancels the scope. While the no-internet view is visible, up
 * and back are consumed and its close button finishes the activity; volume-down presses are
 * rebroadcast locally instead of changing the volume.
 */
package pt.keymaster.fo.media.main

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings
import androidx.appcompat.app.AppCompatActivity
import app.media.MultiTypeHolder
import intents.getUriExtra
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.diagnostics.ConnectivityMonitor
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import pt.keymaster.fo.R
import pt.keymaster.fo.coreui.components.NoInternetView

@AndroidEntryPoint(AppCompatActivity::class)
class MediaActivity : Hilt_MediaActivity() {

    lateinit var binding: MultiTypeHolder

    /**
     * Its Job is cancelled in onDestroy, which stops the connectivity collection started in
     * onCreate.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * If nothing is injected, the collection below does nothing and the no-internet view keeps
     * whatever visibility the layout gives it.
     */
    @Inject @JvmField
    var contentHolder: ConnectivityMonitor? = null

    /**
     * Casts binding.tertiary, so it relies on the holder's third view being the NoInternetView
     * passed in onCreate.
     */
    fun isNoInternetVisible():Boolean = (binding.tertiary as NoInternetView).visibility == View.VISIBLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.activity_media, null, false)
        // A missing view fails at once with its resource name in the message rather than later on
        // a null access.
        val navHostView = ViewBindings.findChildViewById<FragmentContainerView>(view, R.id.nav_host_fragment)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.nav_host_fragment)
            )
        val noInternetView = ViewBindings.findChildViewById<NoInternetView>(view, R.id.no_internet)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.no_internet)
            )
        val layout = view as ConstraintLayout
        // 14 is the view type of the shared binding holder
        binding = MultiTypeHolder(layout, navHostView, noInternetView, 14)
        setContentView(layout)

        // Missing string extras are stored as null and missing quality extras as 0.
        val bundle = Bundle()
        bundle.apply {
            putString("startDest", intent.getStringExtra("startDest"))
            putString("workId", intent.getStringExtra("workId"))
            putParcelable("uri", if (Build.VERSION.SDK_INT >= 33) intent.getUriExtra() as Parcelable?
            else intent.getParcelableExtra("uri"))
            putString("mimeType", intent.getStringExtra("mimeType"))

            putInt("photoQuality", intent.getIntExtra("photoQuality", 0))
            putInt("videoQuality", intent.getIntExtra("videoQuality", 0))
            putString("workTitle", intent.getStringExtra("workTitle"))
            putString("applyTo", intent.getStringExtra("applyTo"))
        }

        // The cast throws if the container holds anything other than a NavHostFragment.
        val fragment = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        val navController = fragment.navController
        navController.setGraph(R.navigation.main_nav_graph_exterior_app, bundle)

        (binding.tertiary as NoInternetView).setOnCloseClickListener {
            if (isNoInternetVisible())
                finish()
        }
        scope.launch {
            contentHolder?.isConnected?.collect { connected ->
                noInternetView.visibility = if (connected) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the volume-down press, so the system volume is not changed; any
        // local receiver for key_event_action gets the key code instead.
        return if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            val intent = Intent("key_event_action")
            intent.putExtra("key_event_extra", keyCode)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Short-circuits: while the no-internet view is visible, up returns true without navigating.
     */
    override fun onSupportNavigateUp(): Boolean = isNoInternetVisible() ||
            findNavController(R.id.nav_host_fragment).navigateUp() ||
            super.onSupportNavigateUp()

    /**
     * Asked first by the preview's back handling: while the no-internet view is visible, back is
     * consumed.
     */
    fun handleBackPressed(): Boolean = isNoInternetVisible()

    companion object {
        private const val DEFAULT_FLAG = 0
    }
}
