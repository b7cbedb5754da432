/*
 * Converts a prompt's messages, in order, into a Grazie chat, mapping each message part to a
 * builder call. Each tool result is written right after the assistant call with the same id, even
 * when the prompt holds that result in a later user message. Ids already written are remembered so
 * no result appears twice. A missing id, or an attachment in an assistant message, raises an
 * error.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.converters

import ai.grazie.model.cloud.ContentType
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatReasoningMessage
import ai.koog.prompt.Prompt
import ai.koog.prompt.message.AttachmentContent
import ai.koog.prompt.message.Message
import ai.koog.prompt.message.MessagePart

internal fun Prompt.toLLMChat(): LLMChat {
    return LLMChat.Builder().apply {
        // All identified results are indexed up front so a call can find its result before the
        // loop reaches it. Results without an id are left out, and for a duplicate id the last
        // result wins.
        val toolResultsByCallId = messages
            .flatMap { it.parts }
            .filterIsInstance<MessagePart.Tool.Result>()
            .mapNotNull { result -> result.id?.let { id -> id to result } }
            .toMap()
        // Results already emitted right after their tool call are not repeated
        val interleavedResultIds = mutableSetOf<String>()

        for (message in messages) {
            when (message) {
                is Message.System -> system(content = message.textContent())
                is Message.User -> for (part in message.parts) when (part) {
                    is MessagePart.Text -> user(content = part.text)
                    is MessagePart.Tool.Result -> {
                        val id = part.id
                            ?: error("Tool call id in result must be specified for Grazie")
                        // For example, if call "a" in message 2 already wrote result "a" from
                        // message 3, that part of message 3 adds nothing.
                        if (id in interleavedResultIds) continue
                        toolResponse(id, part.tool, part.output)
                    }
                    is MessagePart.Attachment -> part.source.let { it ->
                        val type = ContentType.parse(it.mimeType)
                        when (val it = it.content) {
                            is AttachmentContent.PlainText -> media(type, it.text)
                            is AttachmentContent.URL -> media(type, it.url)
                            is AttachmentContent.Binary -> media(type, it.asBytes())
                        }
                    }
                }
                is Message.Assistant -> for (part in message.parts) when (part) {
                    is MessagePart.Text -> assistantText(content = part.text)
                    is MessagePart.Tool.Call -> {
                        val id = part.id ?: error("Tool call id must be specified for Grazie")
                        assistantToolCall(id, part.tool, part.args)
                        // Writing the result here pairs it with its call, and recording the id
                        // makes the later user part skip it.
                        toolResultsByCallId[id]?.let { result ->
                            toolResponse(id, result.tool, result.output)
                            interleavedResultIds.add(id)
                        }
                    }
                    is MessagePart.Reasoning -> {
                        val id = part.id ?: error("Reasoning id must be specified for Grazie")
                        // Missing summaries become an empty list, and each summary string is
                        // wrapped as a "text" entry next to the encrypted payload.
                        reasoning(id, part.summary.orEmpty().map { LLMChatReasoningMessage.ReasoningSummary("text", it) }, part.encrypted)
                    }
                    is MessagePart.Attachment -> error("Grazie does not support attachments in assistant messages")
                }
            }
        }
    }.build()
}
