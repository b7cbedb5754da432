package ai.grazie.model.task.data

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamTokensData
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.data.stream.LLMStreamUnknownMetaData
import ai.grazie.model.llm.data.stream.LLMStreamReasoningData
import ai.grazie.model.llm.data.stream.LLMStreamUsageData

/**
 * Maps model stream chunks to task stream data; returns null for tool calls, reasoning, usage, finish and unknown
 * metadata, so callers must skip nulls. Raw token data is never expected here and throws
 * IllegalStateException.
 */
public fun LLMStreamData.toTaskStreamData(): TaskStreamData? = when (this) {
    is LLMStreamTokensData ->
        error("Unexpected data type: $this")

    is LLMStreamText ->
        TaskStreamText(content = this.content)

    is LLMStreamFunctionCall ->
        TaskStreamFunctionCall(name = this.name, content = this.content)

    is LLMStreamToolCall -> null

    is LLMStreamQuotaMetaData ->
        TaskStreamQuotaMetaData(updated = this.updated, spent = this.spent)

    is LLMStreamFinishMetaData -> null
    is LLMStreamUnknownMetaData -> null
    is LLMStreamReasoningData -> null
    is LLMStreamUsageData -> null
}

/** One item of a task's answer stream. */
@kotlinx.serialization.Serializable
sealed class TaskStreamData {
    abstract val content: String
}

/** The user's quota after the task and what it spent. */
@kotlinx.serialization.Serializable
data class TaskStreamQuotaMetaData(val updated: ai.grazie.quota.Quota, val spent: ai.grazie.utils.mpp.money.Credit) : TaskStreamMetaData()
