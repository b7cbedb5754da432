/*
 * Serializable paraphrase input: the text, its language and the selection string.
 */
package ai.grazie.gen.tasks.text.paraphrase

import kotlinx.serialization.Serializable

@Serializable
data class TextParaphraseTaskParams(val text: String, val lang: String, val selection: String)
