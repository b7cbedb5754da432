/*
 * Serializable input for continue-writing: the text plus its language string.
 */
package ai.grazie.gen.tasks.text.continueWriting

import kotlinx.serialization.Serializable

@Serializable
public data class TextContinueWritingTaskParams(val text: String, val lang: String)
