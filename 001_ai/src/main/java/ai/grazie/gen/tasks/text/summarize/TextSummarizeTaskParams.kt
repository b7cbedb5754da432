/*
 * Summarize inputs, encoded by kotlinx.serialization as a JSON object with keys text, words and
 * lang.
 */
package ai.grazie.gen.tasks.text.summarize

import kotlinx.serialization.Serializable

@Serializable
public data class TextSummarizeTaskParams(
    val text: String,
    val words: Int,
    val lang: String,
)
