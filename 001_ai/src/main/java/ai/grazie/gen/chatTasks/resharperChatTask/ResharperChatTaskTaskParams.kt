package ai.grazie.gen.chatTasks.resharperChatTask

import kotlinx.serialization.Serializable
import ai.grazie.model.task.library.v2.chat.TasksChat

/** Task 'resharper-chat-task' parameters: the chat so far. */
@Serializable
data class ResharperChatTaskTaskParams(
    val chat: TasksChat,
)
