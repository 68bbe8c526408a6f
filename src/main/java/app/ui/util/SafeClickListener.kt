package app.ui.util

import android.os.SystemClock
import android.view.View

/**
 * Wrapper de [View.OnClickListener] que adiciona protecção por debounce.
 * Ignora cliques adicionais em menos de [debounceMs] milissegundos.
 *
 * @param onSafeClick Lambda invocado quando um clique seguro ocorre.
 */
class SafeClickListener(private val onSafeClick: (View) -> Unit) : View.OnClickListener {

    private val debounceMs = 500 // Intervalo em milissegundos
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        // elapsedRealtime is monotonic, so wall-clock changes cannot reopen or extend the window.
        if (SystemClock.elapsedRealtime() - lastClickTime < debounceMs) return
        // Only accepted clicks reset the timer, so the 500 ms window counts from the last accepted
        // click.
        lastClickTime = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
