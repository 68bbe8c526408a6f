/*
 * Shows the retry dialog unless the page's back-script result is exactly "true"; a null result
 * also triggers it.
 */
package app.main

import android.webkit.ValueCallback
import pt.keymaster.fo.main.MainActivity

class WebBackResultCallback(
    val activity: MainActivity
) : ValueCallback<String?> {

    override fun onReceiveValue(value: String?) {
        if (value != "true") {
            activity.showRetryDialog()
        }
    }
}
