/*
 * Serializable text and lang strings, encoded by the natural task descriptor.
 */
package ai.grazie.gen.tasks.text.improve.natural

import kotlinx.serialization.Serializable

@Serializable
data class TextImproveNaturalTaskParams(
    val text: String,
    val lang: String
)
