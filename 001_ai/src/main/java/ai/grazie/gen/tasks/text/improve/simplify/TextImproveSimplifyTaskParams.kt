/*
 * Serializable input for the simplify task: the text and its language.
 */
package ai.grazie.gen.tasks.text.improve.simplify

import kotlinx.serialization.Serializable

@Serializable
data class TextImproveSimplifyTaskParams(val text: String, val lang: String)
