// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): the crash-report
// service needs the app's Firebase project and fetches its settings from Google's servers, which
// this build has not and its tests may not reach, so this class takes the place of the library's
// one (same name, the members the app calls) and writes the reports to the device log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "non-fatal", throwable)
    }

    fun log(message: String) {
        Log.i(TAG, message)
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
