package ai.grazie.model.llm.data.stream

import ai.grazie.model.llm.chat.v5.LLMChatReasoningMessage
import ai.grazie.quota.Quota
import ai.grazie.utils.mpp.money.Credit
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/**
 * One item of a model's answer stream: a piece of text, of a call, of reasoning, or metadata.
 */
sealed class LLMStreamData {
    /**
     * Every item carries text; the token and metadata items have none, so their content is empty
     * and joining a stream's content leaves them out.
     */
    abstract val content: String
}

/**
 * choiceIndex says which of several requested choices the piece belongs to; it is 0 by default.
 */
data class LLMStreamText(override val content: String, val choiceIndex: Int = 0) : LLMStreamData()

/** A piece of a function call of the older protocol; [name] comes with its first piece. */
data class LLMStreamFunctionCall(val name: String?, override val content: String, val choiceIndex: Int = 0) : LLMStreamData()

/**
 * A piece of the arguments of a tool call. The first piece of a call carries its [id] and [name];
 * the pieces that follow carry neither.
 */
data class LLMStreamToolCall(
    val choiceIndex: Int,
    val parallelToolIndex: Int,
    val id: String?,
    val name: String?,
    override val content: String,
) : LLMStreamData()

/**
 * The summary, encrypted content and id default to empty or null, so a piece may carry only its
 * text.
 */
data class LLMStreamReasoningData(
    override val content: String,
    val summary: List<LLMChatReasoningMessage.ReasoningSummary> = emptyList(),
    val encryptedContent: String? = null,
    val id: String? = null,
) : LLMStreamData()

/** Raw token ids of a completion. */
data class LLMStreamTokensData(val tokens: List<Int>) : LLMStreamData() {
    /**
     * Holds token ids only, no text.
     */
    override val content: String get() = ""
}

sealed class LLMStreamMetaData : LLMStreamData() {
    override val content: String get() = ""
}

/** The user's quota after this request and what the request spent. */
data class LLMStreamQuotaMetaData(val updated: Quota, val spent: Credit) : LLMStreamMetaData()

data class LLMStreamFinishMetaData(val reason: LLMStreamFinishReason, val choiceIndex: Int = 0) : LLMStreamMetaData()

/**
 * thinkingTokens is null where no count is given.
 */
data class LLMStreamUsageData(val inputTokens: Int, val outputTokens: Int, val thinkingTokens: Int? = null) : LLMStreamMetaData()

data object LLMStreamUnknownMetaData : LLMStreamMetaData()

/** Why the model stopped, as the provider names it (for example "stop", "length", "tool_calls"). */
@Serializable
@JvmInline
value class LLMStreamFinishReason(val value: String)
