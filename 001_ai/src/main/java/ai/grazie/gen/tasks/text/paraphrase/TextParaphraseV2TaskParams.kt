package ai.grazie.gen.tasks.text.paraphrase

import kotlinx.serialization.Serializable

/**
 * Parameters for the v2 paraphrase task, serialized with kotlinx.serialization; all three fields
 * are required.
 */
@Serializable
public data class TextParaphraseV2TaskParams(
    /** The text to paraphrase. */
    public val text: String,
    /** ID of the input language. */
    public val lang: String,
    public val selection: String,
)
