/*
 * Serializable payload carrying the text given to the wait comment task.
 */
package ai.grazie.gen.tasks.text.youtrack.writeComment.wait

import kotlinx.serialization.Serializable

@Serializable
data class TextWriteYoutrackCommentWaitTaskParams(
    val text: String
)
