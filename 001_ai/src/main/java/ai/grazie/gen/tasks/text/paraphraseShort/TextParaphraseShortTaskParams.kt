/*
 * Carries the text, lang and selection strings that createCallData serializes as JSON fields.
 */
package ai.grazie.gen.tasks.text.paraphraseShort

import kotlinx.serialization.Serializable

@Serializable
public data class TextParaphraseShortTaskParams(
    public val text: String,
    public val lang: String,
    public val selection: String,
)
