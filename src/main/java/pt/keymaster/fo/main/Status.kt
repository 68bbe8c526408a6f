/*
 * Enumerates five states: idle, downloading, completed, error and loading.
 */
package pt.keymaster.fo.main

enum class Status {
    Idle,
    Downloading,
    Completed,
    Error,
    Loading
}
