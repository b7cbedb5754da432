/*
 * The text and its language, encoded to JSON by TextChangeToneInclusiveTaskDescriptor.
 */
package ai.grazie.gen.tasks.text.changeTone.inclusive

import kotlinx.serialization.Serializable

@Serializable
data class TextChangeToneInclusiveTaskParams(
    val text: String,
    val lang: String,
)
