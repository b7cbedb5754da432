package ai.grazie.gen.chatTasks.codeAiAssistant

import kotlinx.serialization.Serializable
import ai.grazie.model.task.library.v2.chat.TasksChat

/** Task 'code-ai-assistant' parameters: the chat so far and the product it runs in. */
@Serializable
data class CodeAiAssistantTaskParams(
    val chat: TasksChat,
    val product: CodeAIAssistantProduct? = null,
)
