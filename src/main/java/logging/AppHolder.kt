/*
 * Exposes the one Logger object under two names.
 */
package logging

import app.logging.Logger

/** Holds the app's logger under the name that the media screens use. */
object AppHolder {
    val logger = Logger
}

/** The same logger under the name that the web bridge imports. */
val logger = Logger
