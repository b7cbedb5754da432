/*
 * Serializable input for the refine task, encoded as a JSON object with text and lang fields.
 */
package ai.grazie.gen.tasks.text.improve.refine

import kotlinx.serialization.Serializable

@Serializable
data class TextImproveRefineTaskParams(
    val text: String,
    val lang: String
)
