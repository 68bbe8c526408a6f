package app.media.preview

import pt.keymaster.fo.media.preview.PreviewFragment

// kind 0 supplies the fragment's arguments, any other value the fragment itself
class FragmentArgumentsLambda(
    private val fragment: PreviewFragment,
    private val kind: Int
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        // Fails fast, naming the fragment, instead of handing on null arguments.
        0 -> fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
        else -> fragment
    }
}
