package ai.grazie.gen.tasks.text.paraphrase

import kotlinx.serialization.Serializable

/**
 * Same fields as the v2 parameters, kept as a separate type for the v3 task.
 */
@Serializable
public data class TextParaphraseV3TaskParams(
    /** The text to paraphrase. */
    public val text: String,
    /** ID of the input language. */
    public val lang: String,
    public val selection: String,
)
