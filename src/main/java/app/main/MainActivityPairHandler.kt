/*
 * Serves two-argument callbacks by kind. Kind 0 answers a WebView file-chooser request: it keeps
 * the callback on the activity and launches the chooser intent. Every other kind is one fold step
 * over coroutine context elements, checked against the map l of the captured s2.s_2. The fold adds
 * one per matching element and returns Integer.MIN_VALUE on a non-Job mismatch. It raises
 * IllegalStateException when the element's Job chain does not reach the stored Job.
 */
package app.main

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import o2.k_2
import o2.r0_2
import pt.keymaster.fo.main.MainActivity

class MainActivityPairHandler(
    val captured: Any?,
    val kind: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(first: Any?, second: Any?): Any? = when (kind) {
        0 -> {
            with(captured as MainActivity) {
                val params = first as WebChromeClient.FileChooserParams
                val callback = second as ValueCallback<Array<Uri>>
                // The callback is stored before the launch. MainActivityResultHandler kind 4
                // answers filePathCallback with the parsed URIs, or with null.
                this.filePathCallback = callback
                // The !! throws NullPointerException if createIntent returns null.
                val intent = params.createIntent()!!
                this.startActivityLauncher.launch(intent)
                Unit
            }
        }
        else -> {
            val accumulator = first as Int
            val element = second as CoroutineContext.Element

            val key = element.key
            val collectorValue =
                (captured as s2.s_2).l[key]

            if (key === Job) {
                val collectorJob = collectorValue as Job?
                var emissionParent: Job? = element as Job
                // Walks up from the element's Job and stops at null, at the stored Job, or at a
                // Job that is not a t2.s_2. A t2.s_2 steps to the parent held in its r0_2.l entry,
                // and a missing entry yields null.
                while (true) {
                    if (emissionParent == null) {
                        emissionParent = null
                        break
                    }
                    if (emissionParent === collectorJob) break
                    if (emissionParent !is t2.s_2) break
                    val childJob = emissionParent as t2.s_2
                    val children = r0_2.l[childJob] as k_2?
                    emissionParent = children?.parent
                }

                if (emissionParent !== collectorJob) {
                    error(
                        "Flow invariant is violated:\n" +
                                "\t\tEmission from another coroutine is detected.\n" +
                                "\t\tChild of $emissionParent, expected child of $collectorJob.\n" +
                                "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                                "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                    )
                }

                // Example: accumulator 2 with a matching non-null stored Job gives 3. With no
                // stored Job and a chain ending at null, the result stays 2.
                if (collectorJob == null) {
                    accumulator
                } else {
                    accumulator + 1
                }
            } else {
                // A non-Job element must be the very object stored under its key. For example,
                // accumulator 1 becomes 2 on a match and Integer.MIN_VALUE otherwise.
                if (element !== collectorValue) {
                    Integer.MIN_VALUE
                } else {
                    accumulator + 1
                }
            }
        }
    }
}
