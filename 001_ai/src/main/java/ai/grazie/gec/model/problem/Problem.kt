package ai.grazie.gec.model.problem

import ai.grazie.text.TextRange
import kotlinx.serialization.Serializable

/** A problem found in a text: the rule that found it ([info]) and the ranges it highlights. */
@Serializable
data class Problem(val info: Info, val highlighting: Highlighting) {
    @Serializable
    data class Info(val id: String)

    /**
     * Offsets of these ranges refer to the text the problem was found in.
     */
    @Serializable
    data class Highlighting(val always: List<TextRange>)
}
