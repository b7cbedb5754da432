/*
 * The text and its language, encoded to JSON by TextChangeToneProfessionalTaskDescriptor.
 */
package ai.grazie.gen.tasks.text.changeTone.professional

import kotlinx.serialization.Serializable

@Serializable
data class TextChangeToneProfessionalTaskParams(
    val text: String,
    val lang: String,
)
