package ai.grazie.model.llm.chat.v5

import ai.grazie.model.cloud.ContentType
import ai.grazie.model.llm.chat.LLMChatRole
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Base64

/**
 * A conversation sent to a chat model, its messages in order.
 */
@Serializable
data class LLMChat(val messages: List<LLMChatMessage>) {
    /**
     * Messages keep the order of the calls made on the builder.
     */
    class Builder {
        private val messages = mutableListOf<LLMChatMessage>()

        fun system(content: String) { messages += LLMChatSystemMessage(content) }
        fun user(content: String) { messages += LLMChatUserMessage(content) }
        fun assistant(content: String) { messages += LLMChatAssistantMessage(content) }

        /** An assistant message that calls [functionName] with [content] as its arguments. */
        fun assistant(functionName: String, content: String) {
            // content is null because the function call carries the arguments instead of text.
            messages += LLMChatAssistantMessage(null, LLMChatAssistantMessage.FunctionCall(functionName, content))
        }

        fun function(functionName: String, content: String) { messages += LLMChatFunctionMessage(functionName, content) }
        fun assistantText(content: String) { messages += LLMChatAssistantMessageText(content) }
        fun assistantToolCall(id: String, toolName: String, content: String) { messages += LLMChatAssistantMessageTool(id, toolName, content) }
        fun toolResponse(id: String, toolName: String, content: String) { messages += LLMChatToolMessage(id, toolName, content) }

        fun reasoning(id: String, summary: List<LLMChatReasoningMessage.ReasoningSummary>, encrypted: String? = null) {
            messages += LLMChatReasoningMessage(id, summary, encrypted)
        }

        /** A user message carrying media of [type] given as text (or a URL). */
        fun media(type: ContentType, content: String) { messages += LLMChatUserMessage(content, type.mimeType) }

        /** A user message carrying binary media of [type], sent as base64. */
        fun media(type: ContentType, content: ByteArray) {
            // Standard base64 with padding; base64 = true marks content as encoded rather than
            // plain text.
            messages += LLMChatUserMessage(Base64.getEncoder().encodeToString(content), type.mimeType, base64 = true)
        }

        /**
         * The list is copied, so messages added after build() do not change the returned chat.
         */
        fun build(): LLMChat = LLMChat(messages.toList())
    }
}

@Serializable
sealed class LLMChatMessage {
    /**
     * Nullable because an older-protocol assistant message may carry a function call instead of
     * text.
     */
    abstract val role: LLMChatRole?
    abstract val content: String?
}

/** A user message; [mediaType] is set where it carries media instead of plain text. */
@Serializable
@SerialName("user_message")
data class LLMChatUserMessage(
    override val content: String,
    val mediaType: String? = null,
    val base64: Boolean = false,
) : LLMChatMessage() {
    override val role: LLMChatRole get() = LLMChatRole.User
}

/** An assistant answer of the older protocol: text, or a function call. */
@Serializable
@SerialName("assistant_message")
data class LLMChatAssistantMessage(
    override val content: String?,
    val functionCall: FunctionCall? = null,
) : LLMChatMessage() {
    override val role: LLMChatRole get() = LLMChatRole.Assistant

    @Serializable
    data class FunctionCall(val functionName: String, val content: String)
}

@Serializable
@SerialName("assistant_message_text")
data class LLMChatAssistantMessageText(override val content: String) : LLMChatMessage() {
    override val role: LLMChatRole get() = LLMChatRole.Assistant
}

/** An assistant call of tool [toolName] with [content] as its arguments. */
@Serializable
@SerialName("assistant_message_tool")
data class LLMChatAssistantMessageTool(val id: String, val toolName: String, override val content: String) : LLMChatMessage() {
    override val role: LLMChatRole get() = LLMChatRole.Assistant
}

/** The result of a function call of the older protocol. */
@Serializable
@SerialName("function_message")
data class LLMChatFunctionMessage(val functionName: String, override val content: String) : LLMChatMessage() {
    override val role: LLMChatRole get() = LLMChatRole.Function
}

/** The result of the tool call [id]. */
@Serializable
@SerialName("tool_message")
data class LLMChatToolMessage(val id: String, val toolName: String, override val content: String) : LLMChatMessage() {
    override val role: LLMChatRole get() = LLMChatRole.Tool
}

/** The model's reasoning, sent back as it was given. */
@Serializable
@SerialName("reasoning_message")
data class LLMChatReasoningMessage(
    val id: String,
    val summary: List<ReasoningSummary>,
    val encrypted: String? = null,
) : LLMChatMessage() {
    override val role: LLMChatRole get() = LLMChatRole.Assistant
    /**
     * Joins the summaries with newlines, so texts "a" and "b" give "a\nb". encrypted is not
     * included.
     */
    override val content: String get() = summary.joinToString("\n") { it.text }

    @Serializable
    data class ReasoningSummary(val type: String, val text: String)
}
