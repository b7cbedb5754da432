/*
 * Serializable input for the shorten task, encoded as a JSON object with text and lang fields.
 */
package ai.grazie.gen.tasks.text.improve.shorten

import kotlinx.serialization.Serializable

@Serializable
data class TextImproveShortenTaskParams(
    val text: String,
    val lang: String
)
