/*
 * Stand-in for Firebase Remote Config (firebase-config isn't served): the members the app calls.
 * It keeps the defaults the app sets; fetchAndActivate activates what the server side holds
 * (`fetched`, empty unless a test or the start fills it), and getLong reads the active value, else
 * the default.
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, Any>()
    private val active = HashMap<String, Any>()

    /** The values a fetch brings. */
    val fetched = HashMap<String, Any>()

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        // Merges into the defaults already set, so keys from an earlier call stay; Firebase's call
        // replaces the whole default set.
        this.defaults.putAll(defaults)
        return Tasks.forResult(null)
    }

    /** Completes with true when the fetched values changed the active ones. */
    fun fetchAndActivate(): Task<Boolean> {
        val changed = active != fetched
        active.clear()
        active.putAll(fetched)
        return Tasks.forResult(changed)
    }

    fun getLong(key: String): Long = (active[key] ?: defaults[key])?.toString()?.toLongOrNull() ?: 0L

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
