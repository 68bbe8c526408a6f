/*
 * Wraps Timber behind many names that map onto four levels, splitting mixed arguments into a
 * throwable and a message.
 */
package app.logging

import timber.log.Timber

/**
 * The app's one logger, on Timber. Each call takes what its caller has at hand: nothing, a message,
 * a throwable, or both (a lambda builds the message).
 */
object Logger {

    /**
     * Runs once, on first use, and plants a debug tree only when none exists. After uprootTrees
     * nothing is logged until another tree is planted.
     */
    init {
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
    }

    /**
     * Drops throwables and joins the rest with spaces. ("upload failed", e, 3) gives "upload
     * failed 3", and a null argument shows as null.
     */
    private fun text(parts: Array<out Any?>) = parts.filter { it !is Throwable }.joinToString(" ")

    /**
     * Picks the first throwable, or null if there is none; the JVM name keeps it apart from the
     * public vararg error.
     */
    @JvmName("thrown")
    private fun error(parts: Array<out Any?>) = parts.firstOrNull { it is Throwable } as Throwable?

    fun logDebug(vararg parts: Any?) = Timber.d(error(parts), text(parts))

    /**
     * The lambda runs at once, even if no tree logs the message.
     */
    fun logDebug(message: () -> Any?) = Timber.d(message().toString())

    fun logError(vararg parts: Any?) = Timber.e(error(parts), text(parts))

    fun logError(message: () -> Any?) = Timber.e(message().toString())

    fun logWarning(vararg parts: Any?) = Timber.w(error(parts), text(parts))

    fun warn(vararg parts: Any?) = Timber.w(error(parts), text(parts))

    fun logFailure(vararg parts: Any?) = Timber.e(error(parts), text(parts))

    fun error(vararg parts: Any?) = Timber.e(error(parts), text(parts))

    fun onError(vararg parts: Any?) = Timber.e(error(parts), text(parts))

    fun e(vararg parts: Any?) = Timber.e(error(parts), text(parts))

    fun log(vararg parts: Any?) = Timber.i(error(parts), text(parts))

    fun info(vararg parts: Any?) = Timber.i(error(parts), text(parts))

    fun reportOrThrowError(tag: String, message: String) = Timber.tag(tag).e(message)

    fun uprootTrees() = Timber.uprootAll()
}
