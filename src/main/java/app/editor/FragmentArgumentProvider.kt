package app.editor

import pt.keymaster.fo.media.editor.EditorFragment

// Mode 0 supplies the fragment's arguments, any other mode the fragment itself
class FragmentArgumentProvider(
    private val receiver: EditorFragment,
    private val switchValue: Int,
) : Function0<Any> {
    /**
     * Mode 0 throws rather than returning an empty bundle when arguments are null.
     */
    override fun invoke(): Any = when (switchValue) {
        0 -> {
            receiver.arguments ?: throw IllegalStateException("Fragment ${receiver} has null arguments")
        }
        else -> {
            receiver
        }
    }
}
