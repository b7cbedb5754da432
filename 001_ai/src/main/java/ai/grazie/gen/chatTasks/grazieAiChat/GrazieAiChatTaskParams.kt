/*
 * Serializable payload for the chat task: the chat history plus a list of function strings.
 */
package ai.grazie.gen.chatTasks.grazieAiChat

import ai.grazie.model.task.library.v2.chat.TasksChat
import kotlinx.serialization.Serializable

@Serializable
data class GrazieAiChatTaskParams(
    val history: TasksChat,
    val functions: List<String>,
)
