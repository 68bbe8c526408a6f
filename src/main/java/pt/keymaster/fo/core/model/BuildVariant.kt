/*
 * Enumerates three build variants: debug, QA and release.
 */
package pt.keymaster.fo.core.model

enum class BuildVariant {
    DEBUG,
    QA,
    RELEASE;
}
