/*
 * Article text and language, serialized as the JSON fields content and lang.
 */
package ai.grazie.gen.tasks.text.youtrack.summarize.article

import kotlinx.serialization.Serializable

@Serializable
public data class TextSummarizeYoutrackArticleTaskParams(val content: String, val lang: String)
