/*
 * Rebuilds a Prompt as a Grazie LLMChat by replaying its messages, in their original order, into a
 * chat builder.
 */
package ai.jetbrains.code.prompt.executor.grazie.converters

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.message.Message

public fun Prompt.toLLMChat(): LLMChat {
    val builder = LLMChat.Builder()
    for (message in messages) {
        // Tool calls become assistant entries tagged with the tool, and tool results become
        // function entries tagged with the tool.
        when (message) {
            is Message.System -> builder.system(message.content)
            is Message.User -> builder.user(message.content)
            is Message.Assistant -> builder.assistant(message.content)
            is Message.Tool -> when (message) {
                is Message.Tool.Call -> builder.assistant(message.tool, message.content)
                is Message.Tool.Result -> builder.function(message.tool, message.content)
            }
        }
    }
    return builder.build()
}
