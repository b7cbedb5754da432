/*
 * Serializable input for the article fix task, holding one text field.
 */
package ai.grazie.gen.tasks.text.youtrack.improve.fixArticleComment

import kotlinx.serialization.Serializable

@Serializable
data class TextImproveYoutrackArticleFixTaskParams(val text: String)
