/*
 * Serializable payload carrying the text given to the generic comment task.
 */
package ai.grazie.gen.tasks.text.youtrack.writeComment.generic

import kotlinx.serialization.Serializable

@Serializable
data class TextWriteYoutrackCommentGenericTaskParams(
    val text: String
)
