/*
 * Serializable input for the engaging task: text plus a lang string.
 */
package ai.grazie.gen.tasks.text.improve.engaging

import kotlinx.serialization.Serializable

@Serializable
data class TextImproveEngagingTaskParams(
    val text: String,
    val lang: String,
)
