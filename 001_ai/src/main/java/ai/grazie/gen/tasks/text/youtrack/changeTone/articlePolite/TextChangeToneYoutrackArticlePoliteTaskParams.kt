/*
 * Holds the single text input, which the matching descriptor serializes into a JSON object.
 */
package ai.grazie.gen.tasks.text.youtrack.changeTone.articlePolite

import kotlinx.serialization.Serializable

@Serializable
public data class TextChangeToneYoutrackArticlePoliteTaskParams(
    public val text: String,
)
