/*
 * Serializable input for the elaborate task: text plus a lang string.
 */
package ai.grazie.gen.tasks.text.improve.elaborate

import kotlinx.serialization.Serializable

@Serializable
data class TextImproveElaborateTaskParams(
    val text: String,
    val lang: String,
)
