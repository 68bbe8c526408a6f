/*
 * Marks a media failure; it carries no message or cause.
 */
package pt.keymaster.fo.media.model.exceptions

class MediaException : Exception()
