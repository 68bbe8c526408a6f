/*
 * Immutable value pairing a number with its message content, compared by both fields.
 */
package pt.keymaster.fo.model

data class Sms(
    val number: String,
    val content: String
)
