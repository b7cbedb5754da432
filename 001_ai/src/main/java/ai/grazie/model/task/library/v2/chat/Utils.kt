/*
 * Converts LLM chat messages and whole chats into task chat messages and chats. toTaskChat walks
 * the messages in order, converts each one through toTaskChatMessage and collects the results in a
 * TasksChat builder. A separate helper wraps a task call's id and parameters in a task message.
 */
package ai.grazie.model.task.library.v2.chat

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessageText
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessageTool
import ai.grazie.model.llm.chat.v5.LLMChatFunctionMessage
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.chat.v5.LLMChatSystemMessage
import ai.grazie.model.llm.chat.v5.LLMChatToolMessage
import ai.grazie.model.llm.chat.v5.LLMChatReasoningMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import ai.grazie.model.task.exec.TaskCall

/**
 * Maps each LLM message subtype to its task counterpart. A system message throws
 * IllegalStateException through error, so no chat containing one can be converted.
 */
fun LLMChatMessage.toTaskChatMessage(): TasksChatMessage {
    return when (this) {
        is LLMChatUserMessage -> TasksChatUserMessage(
            content = content
        )

        is LLMChatSystemMessage -> error("System messages are not allowed in Task chat")
        is LLMChatAssistantMessage -> {
            // A function call takes precedence, and the assistant's own content is then dropped.
            // Without a call, null content becomes an empty string.
            if (functionCall != null) {
                TasksChatFunctionCallMessage(
                    functionName = functionCall!!.functionName,
                    content = functionCall!!.content,
                )
            } else {
                TasksChatAssistantMessage(
                    content = content ?: ""
                )
            }
        }

        is LLMChatFunctionMessage -> TasksChatFunctionResponseMessage(
            functionName = functionName,
            result = content,
        )

        is LLMChatAssistantMessageText -> TasksChatAssistantMessage(
            content = content
        )

        is LLMChatAssistantMessageTool -> TODO()
        is LLMChatToolMessage -> TODO()
        is LLMChatReasoningMessage -> TODO()
    }
}

fun LLMChat.toTaskChat(): TasksChat {
    val builder = TasksChat.Builder()

    // Order is preserved, and the first failing message aborts the conversion before build runs.
    for (message in messages) {
        builder.message(message.toTaskChatMessage())
    }

    return builder.build()
}

@Deprecated("JBAI-8430")
fun TaskCall.toTaskMessage(): TasksChatTaskMessage {
    // Arguments are positional, so they must follow the constructor's parameter order.
    return TasksChatTaskMessage(
        id,
        parameters,
    )
}
