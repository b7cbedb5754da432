/*
 * Translate inputs, encoded by kotlinx.serialization as a JSON object with keys text and lang.
 */
package ai.grazie.gen.tasks.text.translate

import kotlinx.serialization.Serializable

@Serializable
public data class TextTranslateTaskParams(
    val text: String,
    val lang: String,
)
