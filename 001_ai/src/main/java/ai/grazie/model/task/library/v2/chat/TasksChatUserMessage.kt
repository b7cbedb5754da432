/*
 * A serializable user chat message that carries required text, is tagged "user_message" for
 * polymorphic serialization and always reports the User role.
 */
package ai.grazie.model.task.library.v2.chat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents message sent by user.
 * */
@Serializable
@SerialName("user_message")
data class TasksChatUserMessage(
    override val content: String,
) : TasksChatTextMessage() {
    override val role: TasksChatRole = TasksChatRole.User
}
