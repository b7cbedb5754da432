package ai.grazie.code.features.common.completion.context

import ai.grazie.DataHolder
import ai.grazie.code.features.common.completion.context.picker.ContextPicker

/** A kind of context: its id and the name shown for it. */
data class ContextType(val id: String, val name: String)

/**
 * A piece of context collected for a completion: text from [path], found by the [origin] that led
 * to the path, of [type]. Scores and other data are held under keys.
 */
class CollectedContext<Path>(
    val path: Path,
    val content: String,
    val origin: String,
    val type: ContextType,
) : DataHolder() {
    /**
     * Content is left out, so printing a context stays short even when it holds a whole file.
     */
    override fun toString(): String = "CollectedContext($path, ${type.id}, $origin)"
}

/** The whole text of the file a context comes from. */
object FileContentKey : DataHolder.Key<String>()

/** The snippet a context holds, where it is one. */
object CodeSnippetKey : DataHolder.Key<String>()

/** The picker that chose a context. */
object PickerKey : DataHolder.Key<ContextPicker<*>>()
