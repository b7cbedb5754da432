/*
 * Converts a Prompt's messages into an LLMChat and back, and turns LLMParams into an Attributes
 * set. toLLMChat walks the messages in order and maps tool calls to assistant entries that carry
 * the tool name, and tool results to function entries. toPrompt reverses this by switching on each
 * chat message's role.
 */
package ai.jetbrains.code.prompt

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.chat.v5.LLMChatFunctionMessage
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes

fun Prompt.toLLMChat(): LLMChat = LLMChat.Builder().apply {
    this@toLLMChat.messages.forEach { message ->
        when (message) {
            is SystemMessage -> system(message.content)
            is UserMessage -> user(message.content)
            is AssistantMessage -> assistant(message.content)
            is ToolMessage -> when (message) {
                is ToolMessage.Call -> assistant(message.tool, message.content)
                is ToolMessage.Result -> function(message.tool, message.content)
            }
        }
    }
}.build()

/**
 * Only non-null parameters are written, so unset values are left out of the attributes entirely.
 */
fun LLMParams.toAttributes(): Attributes = Attributes.build {
    temperature?.let {
        double(LLMParameters.temperature.fqdn, temperature!!)
    }
    speculation?.let {
        text(LLMParameters.predictedOutput.fqdn, speculation!!)
    }
}

fun LLMChat.toPrompt(model: LLMProfileID, id: LLMPromptID): Prompt = Prompt.build(model, id) {
    this@toPrompt.messages.forEach { msg ->
        when (msg.role!!) {
            LLMChatRole.System -> system(msg.content!!)
            LLMChatRole.User -> user(msg.content!!)
            LLMChatRole.Assistant -> {
                // An Assistant-role message that is not an LLMChatAssistantMessage throws
                // ClassCastException here.
                msg as LLMChatAssistantMessage
                // When a function call is present it wins, and the message's own content is not
                // used.
                if (msg.functionCall != null) {
                    tool.call(msg.functionCall!!.functionName, msg.functionCall!!.content)
                } else {
                    assistant(msg.content!!)
                }
            }

            LLMChatRole.Function -> {
                msg as LLMChatFunctionMessage
                tool.result(msg.functionName, msg.content)
            }
        }
    }
}
