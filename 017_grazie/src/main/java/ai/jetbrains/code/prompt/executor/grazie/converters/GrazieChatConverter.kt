/*
 * Converts a prompt into a Grazie chat by replaying its messages in their original order through a
 * chat builder. Each message kind maps to the matching builder call.
 */
package ai.jetbrains.code.prompt.executor.grazie.converters

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.message.Message

public fun Prompt.toLLMChat(): LLMChat {
    // A tool call or tool result with a null id throws IllegalStateException through error(),
    // which aborts the whole conversion with no partial chat.
    fun LLMChat.Builder.appendMessage(message: Message) {
        when (message) {
            is Message.System -> this.system(message.content)
            is Message.User -> this.user(message.content)
            is Message.Assistant -> this.assistantText(message.content)
            is Message.Tool.Call -> this.assistantToolCall(
                message.id ?: error("Tool call id must be specified for Grazie"),
                message.tool,
                message.content,
            )
            is Message.Tool.Result -> this.toolResponse(
                message.id ?: error("Tool call id in result must be specified for Grazie"),
                message.tool,
                message.content,
            )
        }
    }

    val builder = LLMChat.Builder()
    this@toLLMChat.messages.forEach { builder.appendMessage(it) }
    return builder.build()
}
