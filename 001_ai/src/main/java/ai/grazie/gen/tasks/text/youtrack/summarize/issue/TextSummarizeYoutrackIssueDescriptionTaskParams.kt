/*
 * Issue text, type and language, encoded as the fields content, type and lang.
 */
package ai.grazie.gen.tasks.text.youtrack.summarize.issue

import kotlinx.serialization.Serializable

@Serializable
public data class TextSummarizeYoutrackIssueDescriptionTaskParams(
    val content: String,
    val type: String,
    val lang: String,
)
