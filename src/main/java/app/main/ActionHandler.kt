package app.main

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import playstore.AppUpdateManagerFactory
import pt.keymaster.fo.main.MainActivity

class ActionHandler(
    val activity: MainActivity,
    val kind: Int,
) : Function0<Any?> {
    /**
     * Kind 0 returns the object taken from the shared factory. The other kinds perform an action
     * and return Unit or the call's result.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // Fábrica única, criada na primeira utilização
            // The application context is cached in preference to the activity. The
            // activity is used only when applicationContext is null.
            val context = activity.applicationContext ?: activity
            AppUpdateManagerFactory.create(context)
        }
        1 -> {
            val viewModel = activity.viewModel
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.logout()
            }
            Unit
        }
        2 -> activity.finish()
        3 -> activity.binding.webView.reload()
        else -> {
            // This is set before showWebView so that the next load is treated as the first one.
            activity.isFirstLoad = true
            activity.showWebView()
            Unit
        }
    }
}

/** MainActivity and the WebView client know it by this name. */
typealias MainActivityDeferredAction = ActionHandler
