/*
 * Converts a Prompt into a Grazie LLMChat by replaying its messages, in order, onto an
 * LLMChat.Builder and building the result.
 */
package ai.jetbrains.code.prompt.executor.grazie.converters

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.message.Message

/**
 * Tool calls and tool results must carry a non-null id; requireNotNull throws
 * IllegalArgumentException otherwise, so no chat is built.
 */
public fun Prompt.toLLMChat(): LLMChat = LLMChat.Builder().apply {
    // Messages are fed to the builder in list order, so tool calls and their results keep their
    // relative positions.
    messages.forEach { msg ->
        when (msg) {
            is Message.System -> system(msg.content)
            is Message.User -> user(msg.content)
            is Message.Assistant -> assistantText(msg.content)

            is Message.Tool -> when (msg) {
                is Message.Tool.Call -> assistantToolCall(
                    requireNotNull(msg.id) { "Tool call id must be specified for Grazie" },
                    msg.tool,
                    msg.content,
                )

                is Message.Tool.Result -> toolResponse(
                    requireNotNull(msg.id) { "Tool call id in result must be specified for Grazie" },
                    msg.tool,
                    msg.content,
                )
            }
        }
    }
}.build()
