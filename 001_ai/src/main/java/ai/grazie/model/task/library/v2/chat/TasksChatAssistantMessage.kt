/*
 * Models a serializable assistant chat message whose only supplied data is its text content.
 */
package ai.grazie.model.task.library.v2.chat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("assistant_message")
// Assistant message with text content.
data class TasksChatAssistantMessage(
    override val content: String,
) : TasksChatTextMessage() {
    /**
     * The role is fixed here rather than passed in, so every instance reports Assistant.
     */
    override val role: TasksChatRole = TasksChatRole.Assistant
}
