/*
 * Serializable text and lang strings, encoded by the readability task descriptor.
 */
package ai.grazie.gen.tasks.text.improve.readability

import kotlinx.serialization.Serializable

@Serializable
data class TextImproveReadabilityTaskParams(
    val text: String,
    val lang: String
)
