/*
 * Serializable parameters for the confident tone task, carrying the text and a language string.
 */
package ai.grazie.gen.tasks.text.changeTone.confident

import kotlinx.serialization.Serializable

@Serializable
data class TextChangeToneConfidentTaskParams(
    val text: String,
    val lang: String
)
